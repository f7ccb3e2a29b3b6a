package standin;

import arc.arv.idl.ArcAid_t;
import arc.arv.idl.ArcEintrag_t;
import arc.arv.idl.ArcFehler_t;
import arc.arv.idl.Archivtyp_t;
import arc.arv.idl.EArchivFehler;
import arc.arv.idl.IArcLeserOperations;
import arc.arv.idl.IArcSchreiberOperations;
import arc.arv.idl.SenderTyp_t;
import arc.arv.idl.SpurExtern_t;
import arc.arv.idl.SpurExtern_tHolder;
import arc.arv.idl.Spur_t;
import arc.arv.idl.WertExtern_t;

import bas.idl.NormalZeitInfo_t;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the archive reader and writer: values are kept in memory under (tid, skala, cycle);
 * a cycle counts cycles of the skala's length since the start of the Gregorian calendar.
 */
class ArcProxy implements IArcLeserOperations, IArcSchreiberOperations
{

private Map<String,Double> m_Werte = new ConcurrentHashMap<String,Double>();

/** Cycle length in milliseconds: skala 5 minute, 8 five minutes, 10 quarter hour, 12 hour, 13 day. */
private static long zyklusLaenge(short skala) throws EArchivFehler
{
	switch(skala){
	case 5: return 60000L;
	case 8: return 300000L;
	case 10: return 900000L;
	case 12: return 3600000L;
	case 13: return 86400000L;
	default: throw new EArchivFehler(ArcFehler_t.ArcFehlerSkala);
	}
}

public void setzeArcSpur(Spur_t spur, SenderTyp_t sender) throws EArchivFehler
{
	for(ArcEintrag_t eintrag : spur.wertefolge){
		zyklusLaenge(eintrag.zeitpunkt.skala);
		m_Werte.put(spur.tid+"/"+eintrag.zeitpunkt.skala+"/"+eintrag.zeitpunkt.wert, eintrag.wert);
	}
}

/** The stored values of the zyklen cycles from the one holding start, each with its local time. */
public void holeArcSpurExtern(int tid, ArcAid_t wertAid, Archivtyp_t typ, NormalZeitInfo_t start,
	short zyklen, short skala, SpurExtern_tHolder spurExtern) throws EArchivFehler
{
	long laenge = zyklusLaenge(skala);
	Calendar kal = Calendar.getInstance();
	kal.clear();
	kal.set(start.jahr, start.monat-1, start.tag, start.stunde, start.minute, start.sekunde);
	long erster = (kal.getTimeInMillis()+Leitsystem.cGregorianOffset)/laenge;
	List<WertExtern_t> werte = new ArrayList<WertExtern_t>();
	for(long zyklus = erster; zyklus < erster+zyklen; zyklus++){
		Double wert = m_Werte.get(tid+"/"+skala+"/"+zyklus);
		if(wert == null) continue;
		kal.setTimeInMillis(zyklus*laenge-Leitsystem.cGregorianOffset);
		werte.add(new WertExtern_t(new NormalZeitInfo_t(skala, (short)kal.get(Calendar.YEAR),
			(short)(kal.get(Calendar.MONTH)+1), (short)kal.get(Calendar.DAY_OF_MONTH),
			(short)kal.get(Calendar.HOUR_OF_DAY), (short)kal.get(Calendar.MINUTE),
			(short)kal.get(Calendar.SECOND)), wert));
	}
	spurExtern.value = new SpurExtern_t(werte.toArray(new WertExtern_t[0]));
}
}
