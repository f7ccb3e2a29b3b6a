package standin;

import bas.crb.CrbApp;

import db.bdp.idl.ArcBilVo_t;
import db.bdp.idl.Arcv_vt;
import db.bdp.idl.BasisSeq_tHolder;
import db.bdp.idl.Basis_vt;
import db.bdp.idl.Basis_vtHolder;
import db.bdp.idl.BdpSessionContext_t;
import db.bdp.idl.Dim_vt;
import db.bdp.idl.EBDPFehler;
import db.bdp.idl.Grenzwert_t;
import db.bdp.idl.IBasisDatenPflegePOA;
import db.bdp.idl.ListeEintrag_t;
import db.bdp.idl.ListeSeq_tHolder;
import db.bdp.idl.MESPrj_vt;
import db.bdp.idl.PAE_vt;
import db.bdp.idl.SuchAttribut_t;
import db.bdp.idl.SuchOp_t;
import db.bdp.idl.Suchvorgabe_t;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

import tbs.idltyp.TidSeq_tHolder;

/**
 * Stand-in of the base data proxy: the objects obj.TID.* of the data file, each of art MES
 * (gauge or measuring object, with objtyp and knzKpl), Dim, PAE or Arcv.
 */
class BdoProxy extends IBasisDatenPflegePOA
{

private Map<Integer,Basis_vt> m_Objekte = new TreeMap<Integer,Basis_vt>();
/** objtyp and knzKpl of the MES objects */
private Map<Integer,Integer> m_ObjTyp = new TreeMap<Integer,Integer>();
private Map<Integer,String> m_KnzKpl = new TreeMap<Integer,String>();
private long m_Kontext;

BdoProxy(Properties daten)
{
	for(String key : daten.stringPropertyNames()){
		if(!key.startsWith("obj.") || !key.endsWith(".art")) continue;
		int tid = Integer.parseInt(key.substring(4, key.length()-4));
		String p = "obj."+tid+".";
		String art = daten.getProperty(key).trim();
		Basis_vt obj;
		if(art.equals("Dim")){
			Dim_vt dim = new Dim_vt(){};
			dim.faktor = zahl(daten, p+"faktor");
			dim.summand = zahl(daten, p+"summand");
			obj = dim;
		}else if(art.equals("PAE")){
			PAE_vt pae = new PAE_vt(){};
			pae.symbol = text(daten, p+"symbol");
			obj = pae;
		}else if(art.equals("Arcv")){
			Arcv_vt arcv = new Arcv_vt(){};
			String[] typen = Leitsystem.liste(daten, p+"bildung");
			arcv.bildung = new ArcBilVo_t[typen.length];
			for(int i = 0; i < typen.length; i++){
				arcv.bildung[i] = new ArcBilVo_t(Short.parseShort(typen[i]));
			}
			obj = arcv;
		}else if(art.equals("MES")){
			MESPrj_vt mes = new MESPrj_vt(){};
			mes.name = text(daten, p+"name");
			mes.bezeichnung = text(daten, p+"bezeichnung");
			mes.gewaesser = text(daten, p+"gewaesser");
			mes.flussgeb = text(daten, p+"flussgeb");
			mes.pnullart = text(daten, p+"pnullart");
			mes.tidDim = (int)zahl(daten, p+"tidDim");
			mes.tidPAE = (int)zahl(daten, p+"tidPAE");
			mes.tidArcv = (int)zahl(daten, p+"tidArcv");
			mes.mtbl = (int)zahl(daten, p+"mtbl");
			mes.gkrechts = zahl(daten, p+"gkrechts");
			mes.gkhoch = zahl(daten, p+"gkhoch");
			mes.pnull = zahl(daten, p+"pnull");
			mes.gua = new Grenzwert_t(zahl(daten, p+"gua"));
			mes.guw = new Grenzwert_t(zahl(daten, p+"guw"));
			mes.gow = new Grenzwert_t(zahl(daten, p+"gow"));
			mes.goa = new Grenzwert_t(zahl(daten, p+"goa"));
			m_ObjTyp.put(tid, (int)zahl(daten, p+"objtyp"));
			m_KnzKpl.put(tid, daten.getProperty(p+"knzKpl").trim());
			obj = mes;
		}else{
			throw new IllegalArgumentException(key+": art "+art+" unbekannt");
		}
		obj.tid = tid;
		m_Objekte.put(tid, obj);
	}
}

private static double zahl(Properties daten, String key)
{
	return Double.parseDouble(daten.getProperty(key, "0").trim());
}

private static byte[] text(Properties daten, String key)
{
	return CrbApp.toUString(daten.getProperty(key, "").trim());
}

private static EBDPFehler fehler(String text)
{
	return new EBDPFehler(CrbApp.toUString(text));
}

public synchronized void login(BdpSessionContext_t kontext, LongHolder ctx)
{
	ctx.value = ++m_Kontext;
}

/** 0 for an unknown knzKpl */
public void knzKpl2Tid(long ctx, byte[] knzKpl, IntHolder tid)
{
	tid.value = 0;
	for(Map.Entry<Integer,String> eintrag : m_KnzKpl.entrySet()){
		if(eintrag.getValue().equals(CrbApp.toString(knzKpl))) tid.value = eintrag.getKey();
	}
}

public void holeObj(long ctx, int tid, Basis_vtHolder obj) throws EBDPFehler
{
	obj.value = m_Objekte.get(tid);
	if(obj.value == null){
		throw fehler("Objekt unbekannt: "+tid);
	}
}

public void holeListeNachObjTyp(long ctx, int objtyp, ListeSeq_tHolder liste)
{
	List<ListeEintrag_t> eintraege = new ArrayList<ListeEintrag_t>();
	for(int tid : m_KnzKpl.keySet()){
		if(m_ObjTyp.get(tid) == objtyp){
			eintraege.add(new ListeEintrag_t(CrbApp.toUString(m_KnzKpl.get(tid)), ((MESPrj_vt)m_Objekte.get(tid)).bezeichnung));
		}
	}
	liste.value = eintraege.toArray(new ListeEintrag_t[0]);
}

/** Objects of the type whose river basin (attribute 5010) matches every attribute given. */
public void sucheTidSeq(long ctx, Suchvorgabe_t vorgabe, TidSeq_tHolder tids) throws EBDPFehler
{
	List<Integer> treffer = new ArrayList<Integer>();
	for(int tid : m_KnzKpl.keySet()){
		boolean passt = m_ObjTyp.get(tid) == vorgabe.objtyp;
		for(SuchAttribut_t attribut : vorgabe.attributliste){
			if(attribut.aid != 5010){
				throw fehler("Suchattribut nicht unterstuetzt: "+attribut.aid);
			}
			String wert = CrbApp.toString(((MESPrj_vt)m_Objekte.get(tid)).flussgeb);
			String muster = CrbApp.toString(attribut.wert);
			passt &= attribut.oper == SuchOp_t.SuchOpGl ? wert.equals(muster) : wie(wert, muster);
		}
		if(passt) treffer.add(tid);
	}
	tids.value = treffer.stream().mapToInt(Integer::intValue).toArray();
}

/** SQL LIKE: % any text, _ one character */
private static boolean wie(String wert, String muster)
{
	StringBuilder regex = new StringBuilder();
	for(char c : muster.toCharArray()){
		regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
	}
	return wert.matches(regex.toString());
}

public void holeObjNachTidSeq(long ctx, int[] tids, TidSeq_tHolder fehlend, BasisSeq_tHolder objekte)
{
	List<Basis_vt> gefunden = new ArrayList<Basis_vt>();
	List<Integer> unbekannt = new ArrayList<Integer>();
	for(int tid : tids){
		if(m_Objekte.containsKey(tid)) gefunden.add(m_Objekte.get(tid));
		else unbekannt.add(tid);
	}
	fehlend.value = unbekannt.stream().mapToInt(Integer::intValue).toArray();
	objekte.value = gefunden.toArray(new Basis_vt[0]);
}
}
