package standin;

import bas.crb.CrbApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import lvis.bes.idl.EBESFehler;
import lvis.bes.idl.EBESLeereSeq;
import lvis.bes.idl.ILvisBesPOA;
import lvis.bes.idl.ustringSeq_tHolder;

/**
 * Stand-in of the user rights proxy: the users of each class (bes.klasse.CLASS) and its rights per
 * application and profile (bes.rechte.CLASS.APPL.PROFILE) from the data file.
 */
class BesProxy extends ILvisBesPOA
{

private Properties m_Daten;

BesProxy(Properties daten)
{
	m_Daten = daten;
}

public void holeBenutzer(byte[] klasse, ustringSeq_tHolder benutzer) throws EBESFehler, EBESLeereSeq
{
	benutzer.value = nichtLeer(benutzerVon(CrbApp.toString(klasse)), "Keine Benutzer");
}

public void holeBenklSeq(byte[] nutzer, ustringSeq_tHolder klassen) throws EBESFehler
{
	List<String> treffer = new ArrayList<String>();
	for(String key : m_Daten.stringPropertyNames()){
		if(key.startsWith("bes.klasse.") && Arrays.asList(Leitsystem.liste(m_Daten, key)).contains(CrbApp.toString(nutzer))){
			treffer.add(key.substring("bes.klasse.".length()));
		}
	}
	if(treffer.isEmpty()){
		throw new EBESFehler(CrbApp.toUString("Benutzer unbekannt: "+CrbApp.toString(nutzer)));
	}
	klassen.value = ustrings(treffer.toArray(new String[0]));
}

public void holeBESSeq(byte[] klasse, byte[] appl, byte[] profil, ustringSeq_tHolder rechte)
	throws EBESFehler, EBESLeereSeq
{
	benutzerVon(CrbApp.toString(klasse));
	rechte.value = nichtLeer(Leitsystem.liste(m_Daten, "bes.rechte."+CrbApp.toString(klasse)+"."
		+CrbApp.toString(appl)+"."+CrbApp.toString(profil)), "Keine Rechte");
}

private String[] benutzerVon(String klasse) throws EBESFehler
{
	if(m_Daten.getProperty("bes.klasse."+klasse) == null){
		throw new EBESFehler(CrbApp.toUString("Benutzerklasse unbekannt: "+klasse));
	}
	return Leitsystem.liste(m_Daten, "bes.klasse."+klasse);
}

private static byte[][] nichtLeer(String[] liste, String text) throws EBESLeereSeq
{
	if(liste.length == 0){
		throw new EBESLeereSeq(CrbApp.toUString(text));
	}
	return ustrings(liste);
}

private static byte[][] ustrings(String[] liste)
{
	byte[][] texte = new byte[liste.length][];
	for(int i = 0; i < liste.length; i++){
		texte[i] = CrbApp.toUString(liste[i]);
	}
	return texte;
}
}
