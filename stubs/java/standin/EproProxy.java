package standin;

import arc.epr.idl.EEpro_t;
import arc.epr.idl.EintragSchluessel_t;
import arc.epr.idl.IEproSchreiberPOA;

import bas.crb.CrbApp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

/**
 * Stand-in of the protocol writer: texts and acknowledgements are appended as lines to the
 * protocol file named in epro.datei.
 */
class EproProxy extends IEproSchreiberPOA
{

private Path m_Datei;

EproProxy(Properties daten)
{
	m_Datei = Path.of(daten.getProperty("epro.datei")).toAbsolutePath();
}

public void erzeugeEproText(byte[] eproText) throws EEpro_t
{
	schreibe(CrbApp.toString(eproText));
}

public void quittiere(int sicht, EintragSchluessel_t[] eintraege) throws EEpro_t
{
	for(EintragSchluessel_t eintrag : eintraege){
		schreibe("Quittiert: sicht="+sicht+" tid="+eintrag.aObjektTid+" zeit="
			+eintrag.aEintragZeit.mikroSek+" lfdNr="+eintrag.aEintragZeit.lfdNr);
	}
}

private synchronized void schreibe(String zeile) throws EEpro_t
{
	try{
		Files.createDirectories(m_Datei.getParent());
		Files.writeString(m_Datei, zeile+"\n", StandardCharsets.UTF_8,
			StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}catch(IOException ex){
		throw new EEpro_t(CrbApp.toUString(ex.toString()));
	}
}
}
