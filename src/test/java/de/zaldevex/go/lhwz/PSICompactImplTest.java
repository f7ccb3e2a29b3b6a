/*
 * Exercises the PSICompact operations end to end against the proxies that standin.Leitsystem
 * starts in this JVM from stubs/standin.properties. Most tests share one connected PSICompactImpl
 * in s_Psi. starte starts the services and sets the process root before init runs, so the
 * connection finds both. beende calls finit once after all tests. Archive values and notes persist
 * across tests in the shared services, so the tests use separate times and objects. A few tests
 * build their own instance to check finit or a different process root.
 */
package de.zaldevex.go.lhwz;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library's uses through PSICompactImpl over IIOP, against the stand-in proxies started
 * in this JVM with the sample data file stubs/standin.properties.
 */
public class PSICompactImplTest
{

/**
 * The trailing comment gives the faktor of each gauge's dimension, which scales the stored values.
 */
static final String cDresden = "SN.HWZ.02PG.ELBE.DD.501060";	// faktor 100
static final String cPirna = "SN.HWZ.02PG.ELBE.PI.501010";	// faktor 1
/**
 * The only measuring object listed by getInfo(1).
 */
static final String cDurchfluss = "SN.HWZ.05DF.ELBE.DD.501061";
/**
 * Shaped like a gauge id but absent from the data, so the error paths can use it.
 */
static final String cUnbekannt = "SN.HWZ.02PG.ELBE.XX.999999";
/**
 * The protocol file the services append to; writeProtocol and quittiere are checked by reading it.
 */
static final Path cProtokoll = Path.of("target/standin/protokoll.txt");

static PSICompact s_Psi;

@BeforeAll
static void starte() throws Exception
{
	// The services must already be running when init connects to them.
	standin.Leitsystem.start("stubs/standin.properties");
	System.setProperty("PROZWURZEL", "stubs/prozesswurzel");
	s_Psi = new PSICompactImpl();
	s_Psi.init();
}

@AfterAll
static void beende()
{
	s_Psi.finit();
}

/**
 * Month is 1-based here because GregorianCalendar counts months from 0, so zeit(2025, 3, 1, 12, 0)
 * is 1 March 2025 at noon, local time.
 */
static Date zeit(int jahr, int monat, int tag, int stunde, int minute)
{
	return new GregorianCalendar(jahr, monat-1, tag, stunde, minute).getTime();
}

static PSICompact.ArchiveData wert(Date zeit, double wert)
{
	PSICompact.ArchiveData data = new PSICompact.ArchiveData();
	data.setTimestamp(zeit);
	data.setValue(wert);
	return data;
}

/**
 * Extracts only the values, so results compare with assertArrayEquals.
 */
static double[] werte(PSICompact.ArchiveData[] data)
{
	return Arrays.stream(data).mapToDouble(PSICompact.ArchiveData::getValue).toArray();
}

// ---- the library's uses ----

@Test
void connectAndDisconnect() throws Exception
{
	PSICompact psi = new PSICompactImpl();
	psi.init();
	assertEquals(23, psi.getDataModelVersion());
	psi.finit();
	// After finit the connection is gone, so any service call fails.
	assertThrows(Exception.class, () -> psi.getDataModelVersion());
}

@Test
void distributeCopyAndRemoveFiles() throws Exception
{
	Path datei = Path.of("target/fsync-test/a.txt");
	Files.createDirectories(datei.getParent());
	Files.writeString(datei, "Inhalt");
	// The distributed copies land under each block's root with the source's relative path
	// appended.
	Path block1 = Path.of("target/standin/block1/target/fsync-test");
	Path block2 = Path.of("target/standin/block2/target/fsync-test");

	assertTrue(s_Psi.distributeFile(datei.toString()));
	assertEquals("Inhalt", Files.readString(block1.resolve("a.txt")));
	assertEquals("Inhalt", Files.readString(block2.resolve("a.txt")));

	// Copies locally to b.txt and distributes it; of the blocks, only block2 is checked here.
	assertTrue(s_Psi.copyanddistributeFile(datei.toFile(), "target/fsync-test/b.txt"));
	assertEquals("Inhalt", Files.readString(Path.of("target/fsync-test/b.txt")));
	assertEquals("Inhalt", Files.readString(block2.resolve("b.txt")));

	assertTrue(s_Psi.removeFile(datei.toString()));
	assertFalse(Files.exists(block1.resolve("a.txt")));
	assertFalse(Files.exists(block2.resolve("a.txt")));
}

@Test
void writeProtocol() throws Exception
{
	// nanoTime makes the text unique, so a line left by another run or test cannot satisfy the
	// check.
	String text = "Protokolltest "+System.nanoTime();
	assertTrue(s_Psi.writeProtocol(text));
	assertTrue(Files.readString(cProtokoll).contains(text+"\n"));
}

@Test
void acknowledgeProtocolEntry() throws Exception
{
	Date zeit = zeit(2025, 3, 1, 12, 0);
	// The expected line shows Pirna resolved to tid 102 and the time shifted by 12219292800000 ms,
	// the distance from the Gregorian calendar's start to 1970.
	s_Psi.quittiere(3, cPirna, zeit, 4711);
	assertTrue(Files.readString(cProtokoll).contains(
		"Quittiert: sicht=3 tid=102 zeit="+(zeit.getTime()+12219292800000L)+" lfdNr=4711\n"));
}

@Test
void dataModelVersion() throws Exception
{
	assertEquals(23, s_Psi.getDataModelVersion());
}

@Test
void activeDataBaseGroup() throws Exception
{
	assertEquals(2, s_Psi.getActivDBGroup());	// BR02
}

@Test
void listGaugesAndMeasuringObjects() throws Exception
{
	PSICompact.ObjectInfo[] pegel = s_Psi.getInfo(0);
	assertEquals(3, pegel.length);
	assertEquals(cDresden, pegel[0].getId());
	assertEquals("Pegel Dresden", pegel[0].getDescription());
	assertEquals(cPirna, pegel[1].getId());
	PSICompact.ObjectInfo[] messobjekte = s_Psi.getInfo(1);
	assertEquals(1, messobjekte.length);
	assertEquals(cDurchfluss, messobjekte[0].getId());
}

@Test
void readArchiveDataByTidOrId() throws Exception
{
	// Only the 10:00 and 10:30 quarter-hour cycles get values while 10:15 stays empty. Getting
	// exactly two values back shows that empty cycles are skipped and that the end time is
	// included.
	Date von = zeit(2025, 1, 10, 10, 0);
	Date bis = zeit(2025, 1, 10, 10, 30);
	s_Psi.setArchiveData(cPirna, 1, von, new PSICompact.ArchiveData[]{
		wert(von, 1.5), wert(zeit(2025, 1, 10, 10, 30), 1.75) });

	PSICompact.ArchiveData[] data = s_Psi.getArchiveData(cPirna, 1, von, bis);
	assertArrayEquals(new double[]{ 1.5, 1.75 }, werte(data));
	// the timestamps are the cycles' times (to the second)
	assertEquals(von.getTime()/1000, data[0].getTimestamp().getTime()/1000);
	assertEquals(bis.getTime()/1000, data[1].getTimestamp().getTime()/1000);
	// Tid 102 is Pirna, so the id lookup and the tid lookup must return the same values.
	assertArrayEquals(werte(data), werte(s_Psi.getArchiveData(102, 1, von, bis)));
}

@Test
void writeArchiveDataReadsBackThroughFaktor() throws Exception
{
	// Dresden's dimension has faktor 100: the value is stored as 250 and read back as 2.5
	Date von = zeit(2025, 2, 3, 6, 0);
	assertTrue(s_Psi.setArchiveData(cDresden, 2, von, new PSICompact.ArchiveData[]{ wert(von, 2.5) }));
	assertArrayEquals(new double[]{ 2.5 }, werte(s_Psi.getArchiveData(cDresden, 2, von, von)), 1e-9);
}

@Test
void wqParameterSets() throws Exception
{
	PSICompact.WQParamSet[] sets = s_Psi.getWQParams(cDresden);
	assertEquals(2, sets.length);
	assertEquals(Instant.parse("2019-12-31T23:00:00Z"), sets[0].getGueltigAb().toInstant());
	assertEquals(2, sets[0].getDaten().length);
	PSICompact.WQData ast = sets[0].getDaten()[1];
	assertArrayEquals(new double[]{ 9.0, 0.6, 3.6, 1.7 },
		new double[]{ ast.getGOben(), ast.getW1(), ast.getLnK1(), ast.getK2() });
	assertEquals(1, sets[1].getDaten().length);
	assertEquals(1, s_Psi.getWQParams(cPirna).length);
}

@Test
void objectMetaData() throws Exception
{
	// The .W suffix is accepted, and the id that comes back is cDresden without it.
	PSICompact.ObjectMetaData meta = s_Psi.getObjectMetaData(cDresden+".W");
	assertEquals(cDresden, meta.getId());
	assertEquals(1, meta.getUnit());
	assertArrayEquals(new double[]{ 3.5, 5.0, 6.0, 7.0 },
		new double[]{ meta.getAlarm1(), meta.getAlarm2(), meta.getAlarm3(), meta.getAlarm4() });
	assertEquals(4948, meta.getMapNo());
	assertEquals(5411926, meta.getRight());
	assertEquals(5657772, meta.getHeight());
	assertEquals("Obere Elbe", meta.getRiversystem());
	assertEquals("Elbe", meta.getRiver());
	assertArrayEquals(new int[]{ 1, 2, 3 }, meta.getArchiveData());
	assertEquals(102.73, meta.getLevel());
	assertEquals("m NN", meta.getLevelUnit());
	// Unit 3 for the flow object, against 1 for the gauge above.
	assertEquals(3, s_Psi.getObjectMetaData(cDurchfluss).getUnit());
}

@Test
void usersClassesAndRights() throws Exception
{
	assertArrayEquals(new String[]{ "meier", "schulze" }, s_Psi.getUser("Hochwasserzentrale"));
	String[] klassen = s_Psi.getUserClasses("meier");
	// Sorted because the classes are collected while iterating over property names, whose order is
	// not fixed.
	Arrays.sort(klassen);
	assertArrayEquals(new String[]{ "Gaeste", "Hochwasserzentrale" }, klassen);
	assertArrayEquals(new String[]{ "Gaeste" }, s_Psi.getUserClasses("lehmann"));
	assertArrayEquals(new String[]{ "Anzeigen" }, s_Psi.getUserRights("lehmann", "Gaeste"));
}

@Test
void measureTypeFromUnitSymbol() throws Exception
{
	assertEquals(3, s_Psi.getMeasureType(cDurchfluss));	// m3/s
	assertEquals(2, s_Psi.getMeasureType(cDresden));
}

@Test
void writeAndReadObjectNote() throws Exception
{
	// Durchfluss has no note in the data, so the result is null.
	assertNull(s_Psi.getComment(cDurchfluss));
	s_Psi.setComment(cPirna, "Deich beobachten");
	assertEquals("Deich beobachten", s_Psi.getComment(cPirna));
}

@Test
void riverAndRiverBasin() throws Exception
{
	assertEquals("Elbe", s_Psi.getGewaesser(cDresden));
	assertEquals("Obere Elbe", s_Psi.getFlussgebiet(cDresden));
}

@Test
void latestLevelsOfRiverBasin() throws Exception
{
	// Times relative to now, because getLetztePegel reports only gauges that have recent values.
	Date jetzt = new Date();
	Date frueh = new Date(jetzt.getTime()-2*3600*1000);
	Date spaet = new Date(jetzt.getTime()-30*60*1000);
	s_Psi.setArchiveData(cDresden, 1, frueh, new PSICompact.ArchiveData[]{ wert(frueh, 3.0), wert(spaet, 5.5) });
	s_Psi.setArchiveData(cPirna, 1, frueh, new PSICompact.ArchiveData[]{ wert(frueh, 7.6), wert(spaet, 4.2) });

	// Obere% is a LIKE pattern that matches the river basin Obere Elbe.
	PSICompact.Pegelinfo[] infos = s_Psi.getLetztePegel("Obere%");
	assertEquals(2, infos.length);	// Schoena has no values in the window and is left out
	PSICompact.Pegelinfo dresden = infos[0];
	assertEquals("Dresden", dresden.getPegel());
	assertEquals("Elbe", dresden.getGewaesser());
	assertEquals("Steigend", dresden.getTendenz());
	assertEquals(550.0, dresden.getPegelstand(), 1e-9);	// 5.5 * faktor 100
	assertEquals(2, dresden.getAlarmstufe());	// 5.5 >= guw 5.0
	// The date is the start of the 15-minute cycle holding spaet: spaet's milliseconds divided by
	// 900000 give the cycle number, and multiplying by 900 gives its start in seconds.
	assertEquals(spaet.getTime()/900000*900, dresden.getDatum().getTime()/1000);
	PSICompact.Pegelinfo pirna = infos[1];
	assertEquals("Pirna", pirna.getPegel());
	assertEquals("Fallend", pirna.getTendenz());
	assertEquals(4.2, pirna.getPegelstand(), 1e-9);
	assertEquals(1, pirna.getAlarmstufe());	// 4.2 >= gua 4.0
}

// ---- rules and error paths ----

@Test
void unknownIdGivesECommException()
{
	// Archive, metadata, river, note and acknowledge calls all fail the same way for an id that is
	// missing from the data.
	assertThrows(ECommException.class, () -> s_Psi.getArchiveData(cUnbekannt, 1, new Date(), new Date()));
	assertThrows(ECommException.class, () -> s_Psi.getObjectMetaData(cUnbekannt));
	assertThrows(ECommException.class, () -> s_Psi.getGewaesser(cUnbekannt));
	assertThrows(ECommException.class, () -> s_Psi.setComment(cUnbekannt, "x"));
	assertThrows(ECommException.class, () -> s_Psi.quittiere(1, cUnbekannt, new Date(), 1));
}

@Test
void invalidTypespecOrShortIdGivesNull() throws Exception
{
	// A typespec other than 0 or 1, and an id cut to five tokens, give null instead of an
	// exception.
	assertNull(s_Psi.getInfo(2));
	assertNull(s_Psi.getWQParams("SN.HWZ.02PG.ELBE.DD"));
	assertNull(s_Psi.getObjectMetaData("SN.HWZ.02PG.ELBE.DD"));
}

@Test
void serviceErrorsGiveECommException()
{
	// An unknown user class and a missing source file both arrive as ECommException.
	assertThrows(ECommException.class, () -> s_Psi.getUser("Unbekannt"));
	assertThrows(ECommException.class, () -> s_Psi.distributeFile("target/fehlt/nicht-da.txt"));
}

@Test
void measureTypeThirdTokenRule() throws Exception
{
	// decided by the third token alone, without a base data lookup
	assertEquals(0, s_Psi.getMeasureType("X.Y.01OM7"));
	// cUnbekannt is missing from the data yet still gives 2, which shows that no lookup happens.
	assertEquals(2, s_Psi.getMeasureType(cUnbekannt));
}

@Test
void wqParamsReReadAfterFileChanges(@TempDir Path wurzel) throws Exception
{
	// A fresh process root under @TempDir holding only the WQ file at the path the implementation
	// reads.
	Path datei = wurzel.resolve("dist/m42/akt/wq_daten.xml");
	Files.createDirectories(datei.getParent());
	String ast = "<Ast><gOben>1</gOben><W1>2</W1><LNK1>3</LNK1><K2>4</K2></Ast>";
	String satz = "<GueltigAb id=\"2024-01-01T00:00:00Z\">"+ast+"</GueltigAb>";
	Files.writeString(datei, "<WQDaten><Pegel id=\"501060\">"+satz+"</Pegel></WQDaten>");

	System.setProperty("PROZWURZEL", wurzel.toString());
	PSICompact psi = new PSICompactImpl();
	psi.init();
	// Restored right after init, since init has already read the property and later instances must
	// use the sample root.
	System.setProperty("PROZWURZEL", "stubs/prozesswurzel");
	try{
		assertEquals(1, psi.getWQParams(cDresden).length);
		Files.writeString(datei, "<WQDaten><Pegel id=\"501060\">"+satz+satz+"</Pegel></WQDaten>");
		// Moving the modification time ahead marks the file as changed, so the next call reads it
		// again and finds two sets.
		datei.toFile().setLastModified(System.currentTimeMillis()+5000);
		assertEquals(2, psi.getWQParams(cDresden).length);
	}finally{
		psi.finit();
	}
}
}
