/*
 * Declares the operations the library offers on the control system, plus the plain value classes
 * those operations return. A caller creates an implementation and calls init before any other
 * method, then calls finit at the end. The tests show that a call made after finit fails. Objects
 * are named by dotted string ids whose third token gives the kind: 02PG for the gauges listed by
 * getInfo(0) and 05DF for the measuring object listed by getInfo(1) in the sample data. Some
 * archive calls instead take the numeric tid that the base data assigns to the same object. WQData
 * and WQParamSet are set once in their constructors; the other value classes are mutable holders
 * filled through setters.
 */
package de.zaldevex.go.lhwz;

import java.io.File;
import java.util.Date;

/**
 * Zugriff auf die Dienste des Leitsystems: Dateien, Protokoll, Archiv, Basisdaten,
 * Benutzerrechte, Objektnotizen und WQ-Parameter. Implementiert von PSICompactImpl.
 */
public interface PSICompact
{

/** Verbindet mit den Proxydiensten; die Prozesswurzel kommt aus der System-Property PROZWURZEL. */
public void init() throws ECommException;
/** Beendet die Verbindung. */
public void finit();

/**
 * Copies the named local file into the tree of each database block under the same relative path
 * (block1 and block2 in the test). A source that does not exist gives ECommException rather than
 * false.
 */
public boolean distributeFile(String filename) throws ECommException;
/**
 * Deletes the distributed copies of the file from the block trees again.
 */
public boolean removeFile(String filename) throws ECommException;
/**
 * Copies source to the local destination first, then distributes the destination the way
 * distributeFile does.
 */
public boolean copyanddistributeFile(File source, String destination) throws ECommException;
/**
 * Appends the message as one line to the system protocol.
 */
public boolean writeProtocol(String message) throws ECommException;
/**
 * The id is turned into its tid (Pirna becomes 102 in the test), and an unknown id gives
 * ECommException. The time is sent as milliseconds counted from the start of the Gregorian
 * calendar, that is zeit.getTime() + 12219292800000.
 */
public void quittiere(int sicht, String id, Date zeit, long lfdNr) throws ECommException;

public int getDataModelVersion() throws ECommException;
/** @return 1 fuer BR01, 2 fuer BR02, sonst 0 */
public int getActivDBGroup() throws ECommException;
/** @param typespec 0 Pegel, 1 Messobjekte; sonst null */
public ObjectInfo[] getInfo(int typespec) throws ECommException;

/** @param arcType 0 5 Minuten, 1 15 Minuten, 2 Stunde, 3 Tag */
public ArchiveData[] getArchiveData(int tid, int arcType, Date from, Date to) throws ECommException;
/**
 * Both start and end cycles are included, and cycles without a value are skipped. The timestamps
 * returned are cycle times. Values are divided by the faktor of the object's dimension, so 250
 * stored for Dresden (faktor 100) reads back as 2.5.
 */
public ArchiveData[] getArchiveData(String id, int arcType, Date from, Date to) throws ECommException;
/**
 * Multiplies each value by the dimension's faktor before storing it; 2.5 for Dresden is stored as
 * 250.
 */
public boolean setArchiveData(String id, int arcType, Date from, ArchiveData[] data) throws ECommException;

/**
 * Returns one set per validity start. An id shortened to SN.HWZ.02PG.ELBE.DD gives null. The sets
 * come from dist/m42/akt/wq_daten.xml under the process root, and the file is read again once its
 * modification time changes.
 */
public WQParamSet[] getWQParams(String id) throws ECommException;
/**
 * Also accepts the id with a trailing .W, and the returned id lacks the suffix. A shortened id
 * gives null, while an unknown id gives ECommException.
 */
public ObjectMetaData getObjectMetaData(String id) throws ECommException;
/**
 * For 01OM7 and 02PG the third token alone decides, with no base data lookup: 0 and 2, the latter
 * even for an id missing from the data. The flow object 05DF gives 3.
 */
public int getMeasureType(String id) throws ECommException;
/**
 * Both this and getFlussgebiet read the object's base data, giving Elbe and Obere Elbe for
 * Dresden. An unknown id gives ECommException.
 */
public String getGewaesser(String id) throws ECommException;
public String getFlussgebiet(String id) throws ECommException;
/**
 * flussgebiet is matched as an SQL LIKE pattern, for example Obere%. Gauges without recent values
 * are left out of the result.
 */
public Pegelinfo[] getLetztePegel(String flussgebiet) throws ECommException;

/**
 * An unknown user class gives ECommException.
 */
public String[] getUser(String userClass) throws ECommException;
public String[] getUserClasses(String userId) throws ECommException;
public String[] getUserRights(String userId, String userClass) throws ECommException;

/**
 * Returns null when the object has no note.
 */
public String getComment(String id) throws ECommException;
/**
 * An unknown id gives ECommException.
 */
public void setComment(String id, String kommentar) throws ECommException;

/** Objekt aus getInfo */
public static class ObjectInfo
{
	private String m_Description;
	private String m_Id;

	public String getDescription() { return m_Description; }
	public void setDescription(String description) { m_Description = description; }
	public String getId() { return m_Id; }
	public void setId(String id) { m_Id = id; }
}

/** Ein Archivwert */
public static class ArchiveData
{
	/**
	 * Time of the archive cycle that the value belongs to.
	 */
	private Date m_Timestamp;
	private double m_Value;
	private int m_Status;

	public Date getTimestamp() { return m_Timestamp; }
	public void setTimestamp(Date timestamp) { m_Timestamp = timestamp; }
	public double getValue() { return m_Value; }
	public void setValue(double value) { m_Value = value; }
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; }
}

/** Metadaten einer Messung */
public static class ObjectMetaData
{
	private String m_Id;
	private int m_Unit;
	private double m_Alarm1, m_Alarm2, m_Alarm3, m_Alarm4;
	private int m_MapNo, m_Right, m_Height;
	private String m_Riversystem, m_River;
	private int[] m_ArchiveData;
	private double m_Level;
	private String m_LevelUnit;

	public String getId() { return m_Id; }
	public void setId(String id) { m_Id = id; }
	public int getUnit() { return m_Unit; }
	public void setUnit(int unit) { m_Unit = unit; }
	public double getAlarm1() { return m_Alarm1; }
	public void setAlarm1(double alarm) { m_Alarm1 = alarm; }
	public double getAlarm2() { return m_Alarm2; }
	public void setAlarm2(double alarm) { m_Alarm2 = alarm; }
	public double getAlarm3() { return m_Alarm3; }
	public void setAlarm3(double alarm) { m_Alarm3 = alarm; }
	public double getAlarm4() { return m_Alarm4; }
	public void setAlarm4(double alarm) { m_Alarm4 = alarm; }
	public int getMapNo() { return m_MapNo; }
	public void setMapNo(int mapNo) { m_MapNo = mapNo; }
	public int getRight() { return m_Right; }
	public void setRight(int right) { m_Right = right; }
	public int getHeight() { return m_Height; }
	public void setHeight(int height) { m_Height = height; }
	public String getRiversystem() { return m_Riversystem; }
	public void setRiversystem(String riversystem) { m_Riversystem = riversystem; }
	public String getRiver() { return m_River; }
	public void setRiver(String river) { m_River = river; }
	public int[] getArchiveData() { return m_ArchiveData; }
	public void setArchiveData(int[] archiveData) { m_ArchiveData = archiveData; }
	public double getLevel() { return m_Level; }
	public void setLevel(double level) { m_Level = level; }
	public String getLevelUnit() { return m_LevelUnit; }
	public void setLevelUnit(String levelUnit) { m_LevelUnit = levelUnit; }
}

/** Letzter Pegelstand eines Pegels */
public static class Pegelinfo
{
	/**
	 * m_Tendenz is Steigend for 3.0 followed by 5.5 and Fallend for 7.6 followed by 4.2 in the
	 * test.
	 */
	private String m_Gewaesser, m_Pegel, m_Bezeichnung, m_Tendenz;
	/**
	 * Kept in stored units and not divided by the faktor, so 5.5 at faktor 100 reads as 550.
	 */
	private double m_Pegelstand;
	private Date m_Datum;
	/**
	 * 1 once the level reaches gua and 2 once it reaches guw, as the test shows.
	 */
	private int m_Alarmstufe;

	public String getGewaesser() { return m_Gewaesser; }
	public void setGewaesser(String gewaesser) { m_Gewaesser = gewaesser; }
	public String getPegel() { return m_Pegel; }
	public void setPegel(String pegel) { m_Pegel = pegel; }
	public String getBezeichnung() { return m_Bezeichnung; }
	public void setBezeichnung(String bezeichnung) { m_Bezeichnung = bezeichnung; }
	public String getTendenz() { return m_Tendenz; }
	public void setTendenz(String tendenz) { m_Tendenz = tendenz; }
	public double getPegelstand() { return m_Pegelstand; }
	public void setPegelstand(double pegelstand) { m_Pegelstand = pegelstand; }
	public Date getDatum() { return m_Datum; }
	public void setDatum(Date datum) { m_Datum = datum; }
	public int getAlarmstufe() { return m_Alarmstufe; }
	public void setAlarmstufe(int alarmstufe) { m_Alarmstufe = alarmstufe; }
}

/** Ein Ast der WQ-Beziehung */
public static class WQData
{
	/**
	 * Filled from the gOben, W1, LNK1 and K2 elements of one Ast in the WQ file.
	 */
	private double m_GOben, m_W1, m_LnK1, m_K2;

	public WQData(double gOben, double w1, double lnK1, double k2)
	{
		m_GOben = gOben; m_W1 = w1; m_LnK1 = lnK1; m_K2 = k2;
	}
	public double getGOben() { return m_GOben; }
	public double getW1() { return m_W1; }
	public double getLnK1() { return m_LnK1; }
	public double getK2() { return m_K2; }
}

/** Die WQ-Aeste, die ab einem Zeitpunkt gelten */
public static class WQParamSet
{
	private Date m_GueltigAb;
	private WQData[] m_Daten;

	public WQParamSet(Date gueltigAb, WQData[] daten)
	{
		m_GueltigAb = gueltigAb; m_Daten = daten;
	}
	public Date getGueltigAb() { return m_GueltigAb; }
	public WQData[] getDaten() { return m_Daten; }
}
}
