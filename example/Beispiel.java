import de.zaldevex.go.lhwz.PSICompact;
import de.zaldevex.go.lhwz.PSICompactImpl;

import java.util.Arrays;
import java.util.Date;

/**
 * Short example of the library: connects to the proxies (the stand-in: see README), calls a few
 * services and prints what they return. Argument: the process root (default the sample one).
 */
public class Beispiel
{
public static void main(String[] args) throws Exception
{
	System.setProperty("PROZWURZEL", args.length > 0 ? args[0] : "stubs/prozesswurzel");
	PSICompact psi = new PSICompactImpl();
	psi.init();
	try{
		String pegel = null;
		for(PSICompact.ObjectInfo info : psi.getInfo(0)){
			System.out.println("Pegel: "+info.getId()+" "+info.getDescription());
			if(pegel == null) pegel = info.getId();
		}

		// a value a quarter of an hour ago, written and read back
		Date zeit = new Date(System.currentTimeMillis()-15*60*1000);
		PSICompact.ArchiveData wert = new PSICompact.ArchiveData();
		wert.setTimestamp(zeit);
		wert.setValue(4.2);
		psi.setArchiveData(pegel, 1, zeit, new PSICompact.ArchiveData[]{ wert });
		for(PSICompact.ArchiveData data : psi.getArchiveData(pegel, 1, zeit, zeit)){
			System.out.println("Archiv: "+data.getTimestamp()+" "+data.getValue());
		}

		PSICompact.ObjectMetaData meta = psi.getObjectMetaData(pegel);
		System.out.println("Metadaten: "+meta.getRiver()+", "+meta.getRiversystem()+", Einheit "+meta.getUnit()
			+", Alarm "+meta.getAlarm1()+"/"+meta.getAlarm2()+"/"+meta.getAlarm3()+"/"+meta.getAlarm4()
			+", Archive "+Arrays.toString(meta.getArchiveData()));

		for(PSICompact.WQParamSet set : psi.getWQParams(pegel)){
			System.out.println("WQ ab "+set.getGueltigAb()+": "+set.getDaten().length+" Aeste, gOben "+set.getDaten()[0].getGOben());
		}

		for(PSICompact.Pegelinfo info : psi.getLetztePegel(meta.getRiversystem())){
			System.out.println("Letzter Pegel: "+info.getPegel()+" "+info.getPegelstand()+" "+info.getTendenz()
				+", Alarmstufe "+info.getAlarmstufe()+", "+info.getDatum());
		}
	}finally{
		psi.finit();
	}
}
}
