/*
 * Connects a Java client to a set of CORBA services reached through local proxies, and converts
 * between the client's types (ObjectInfo, ArchiveData, ObjectMetaData, Pegelinfo, WQParamSet) and
 * the services' structures. init starts the ORB, resolves one corbaloc URL per service and logs in
 * to the base-data service, whose session handle every later base-data call passes along. Many
 * calls first turn an object key into a numeric tid, then read the measurement object and, for
 * archived values, its dimension factor and summand to scale values in both directions. Archive
 * times are exchanged as cycle counts computed from epoch milliseconds shifted by
 * cGregorianOffset. Service exceptions are translated into ECommException, except in
 * liesFaktorenMES, which logs and returns false. WQ parameters come from an XML file under the
 * process root, cached until its modification time grows.
 */
package de.zaldevex.go.lhwz;

import arc.arv.idl.ArcAid_t;
import arc.arv.idl.ArcEintrag_t;
import arc.arv.idl.ArcHerkunft_t;
import arc.arv.idl.Archivtyp_t;
import arc.arv.idl.EArchivFehler;
import arc.arv.idl.IArcLeser;
import arc.arv.idl.IArcLeserHelper;
import arc.arv.idl.IArcSchreiber;
import arc.arv.idl.IArcSchreiberHelper;
import arc.arv.idl.SenderTyp_t;
import arc.arv.idl.SpurExtern_tHolder;
import arc.arv.idl.Spur_t;
import arc.epr.idl.EEpro_t;
import arc.epr.idl.EintragSchluessel_t;
import arc.epr.idl.EintragZeit_t;
import arc.epr.idl.IEproSchreiber;
import arc.epr.idl.IEproSchreiberHelper;
import arc.obn.idl.EInterfaceIDL_t;
import arc.obn.idl.IObnLeser;
import arc.obn.idl.IObnLeserHelper;
import arc.obn.idl.IObnSchreiber;
import arc.obn.idl.IObnSchreiberHelper;
import arc.obn.idl.SObjektNotizIDL;
import arc.obn.idl.SObjektNotizIDLSeq_tHolder;

import bas.crb.CrbApp;
import bas.idl.EDaBUnbekannt;
import bas.idl.EDienstGruppeUnbekannt;
import bas.idl.EDienstNichtVerfuegbar;
import bas.idl.IEmsCtrlAppInfo;
import bas.idl.IEmsCtrlAppInfoHelper;
import bas.idl.MsgDaBVerInfo_vtHolder;
import bas.idl.MsgServiceGroupState_vtHolder;
import bas.idl.NormalZeitInfo_t;
import bas.idl.Zyklus_t;
import bas.idl.ustringHolder;
import bas.tls.fsync.idl.EFsync;
import bas.tls.fsync.idl.IFSync;
import bas.tls.fsync.idl.IFSyncHelper;

import db.bdp.idl.ArcBilVo_t;
import db.bdp.idl.Arcv_vt;
import db.bdp.idl.BasisSeq_tHolder;
import db.bdp.idl.Basis_vt;
import db.bdp.idl.Basis_vtHolder;
import db.bdp.idl.BdpSessionContext_t;
import db.bdp.idl.Dim_vt;
import db.bdp.idl.EBDPFehler;
import db.bdp.idl.IBasisDatenPflege;
import db.bdp.idl.IBasisDatenPflegeHelper;
import db.bdp.idl.ListeSeq_tHolder;
import db.bdp.idl.MESPrj_vt;
import db.bdp.idl.PAE_vt;
import db.bdp.idl.SuchAttribut_t;
import db.bdp.idl.SuchOp_t;
import db.bdp.idl.Suchvorgabe_t;

import generated.AstType;
import generated.GueltigAbType;
import generated.ObjectFactory;
import generated.PegelType;
import generated.WQDatenType;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import lvis.bes.idl.EBESFehler;
import lvis.bes.idl.EBESLeereSeq;
import lvis.bes.idl.ILvisBes;
import lvis.bes.idl.ILvisBesHelper;
import lvis.bes.idl.ustringSeq_tHolder;

import org.omg.CORBA.DoubleHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.SystemException;

import tbs.idltyp.TidSeq_tHolder;

public class PSICompactImpl implements PSICompact
{

/** Hostname fuer Proxyzugriff */
private static String proxyhost = "localhost";
/**
 * Added to epoch milliseconds before dividing by a cycle length, so archive cycles, note times and
 * acknowledgement times count from the Gregorian reference named in setComment rather than from
 * 1970.
 */
private static long	cGregorianOffset = 12219292800000L;
/**
 * Base port that each proxy offset below is added to, e.g. 16100 + 26 = 16126 for the base-data
 * service.
 */
private static int cPortOffset = 16100; 

/** Proxyservice-Ports fuer Dienstzugriff */

/** Proxyport von EMS-Prozess */
private static int cEmsPrxPort = 1;
/** Proxyport von FSync-Prozess */
private static int cFsyncPrxPort = 7;
/** Proxyport von BasisDatenService-Prozess */
private static int cBdoPrxPort = 26;
/** Proxyport von Schreibservice-Prozess */
private static int cEproPrxPort = 39;
/** Proxyport von Archivservice-Prozess */
private static int cArcPrxPort = 40;
/** Proxyport von BES-Prozess */
private static int cBesPrxPort = 72;
/** Proxyport von Objektnotizen-Prozess */
private static int cObnPrxPort = 75;
/** Standardobjektnotiz */
private static String cLeereObjNotiz = "object richtextcontentLeer:richtextcontent{\n\t text=\"\";\n}";

/** CORBA-Zugriff */
private CrbApp m_CrbApp; 


/** Schnittstelle zur EMS-Steuerung */
private IEmsCtrlAppInfo m_EmsCtrl;
/** Schnittstelle zur Basisdatenpflege */
private IBasisDatenPflege m_BdoClnt;
/** Schnittstelle zum Archivleser */
private IArcLeser m_Arcleser;
/** Schnittstelle zum Archivschreiber */
private IArcSchreiber m_Arcschreiber;
/** Schnittstelle zum FSync-Dienst */
private IFSync m_FsyncClnt;
/** Schnittstelle zum Protokollschreiber */
private IEproSchreiber m_Eproschreiber;
/** Schnittstelle zum Objektnotizenleser */
private IObnLeser m_ObnLeser;
/** Schnittstelle zum Objektnotizenschreiber */
private IObnSchreiber m_ObnSchreiber;
/** Schnittstelle zum BES */
private ILvisBes  m_BesClient;
/** Handle aus BDO-Login */
private long m_BdoContext;

/**
 * Created on the first getWQParams call and reused after that to build unmarshallers.
 */
private ObjectFactory m_ObjFabrik;
/**
 * Parsed WQ file kept between calls; null until the first getWQParams call and reset to null by
 * init.
 */
WQDatenType m_WQDaten;
/**
 * Modification time of the WQ file at its last parse; a newer file time triggers a re-parse.
 */
private long m_WQModified;
/**
 * Root directory of the WQ file path, set in init from a default or from the PROZWURZEL system
 * property.
 */
private String m_Prozesswurzel;

/** Timeout fuer FSync-Operationen */
private static int cFSyncTimeout = 5000;
/**
 * Role and user name sent in the BdpSessionContext_t at login in connectToProxies.
 */
private static String sBDORolle = "ONLINE";
/**
 * User name that archive entries, object notes and note queries are made under.
 */
private static String sDefUsr = "defaultJ";
private static String sBDONutzer = "BCE-Prognose";


//-----------------------------------------------------------------------------
public void init()
	throws de.zaldevex.go.lhwz.ECommException
//-----------------------------------------------------------------------------
{
	m_CrbApp = new CrbApp(new String[0]);

	// Stops before any proxy is contacted if the ORB cannot start.
	if( !m_CrbApp.init() )
	{
		throw new ECommException("Could not initialize ORB");
	}
	m_CrbApp.register_factories();
	// Throws ECommException at the first service that cannot be reached; references of services
	// connected before it stay set.
	connectToProxies(m_CrbApp);
	// Clearing the cache fields makes the next getWQParams call parse the WQ file again, even
	// after a repeated init.
	m_WQModified = 0;
	m_WQDaten = null;
	m_ObjFabrik = null;
	m_Prozesswurzel = "D:/Programme/PSI/lhwz";
	
	// Ueberschreiben der Standard-Prozesswurzel durch System-Property PROZWURZEL
	String emsPath = System.getProperty("PROZWURZEL");
	// A set PROZWURZEL replaces the default root entirely, e.g. -DPROZWURZEL=/opt/x makes
	// getWQParams read /opt/x/dist/m42/akt/wq_daten.xml.
	if(emsPath != null){
		m_Prozesswurzel = emsPath;
	}
	
	
}

//-----------------------------------------------------------------------------
public void finit()
//-----------------------------------------------------------------------------
{
	// Lets finit run when init never did; the service references are not cleared.
	if( m_CrbApp != null )
	{
		m_CrbApp.finit();
	}
}

/**
* Erzeugt aus einem Kennzeichen die CORBA-Objekt-Id (TID).
* @param id Kennzeichen des Objekts
*/
private int getTid(String id) throws ECommException
{
try{
	IntHolder hTid;
	if(m_BdoClnt == null){
		throw new ECommException("Keine Verbindung zum Proxy Basisdaten");
	}else{
		hTid = new IntHolder();
		// The tid is returned as the service puts it in the holder; callers such as
		// getArchiveData, setComment and quittiere treat 0 as an unknown key and throw their own
		// message.
		m_BdoClnt.knzKpl2Tid(m_BdoContext,CrbApp.toUString(id),hTid);
	}
	return hTid.value;
}catch(EBDPFehler ex){
	throw new ECommException(CrbApp.toString(ex.text));
}catch(EDienstNichtVerfuegbar ex){
	throw new ECommException(CrbApp.toString(ex.grund));
}
}

/**
*	Liefert die Objekt-Id des Pegels zu einer Pegelnummer (PKZ).
*	@param pegelnr Pegelnummer (PKZ)
*/
private int getTidausPegel(String pegelnr) throws ECommException
{
try{
	Suchvorgabe_t filter = new Suchvorgabe_t();
	// Searches one object type for attribute 5 equal to "PKZ:" plus the gauge number, e.g. pegelnr
	// "123" looks for "PKZ:123".
	filter.objtyp = 58720256;
	filter.attributliste = new SuchAttribut_t[1];
	filter.attributliste[0] = new SuchAttribut_t();
	filter.attributliste[0].objtyp = 58720256;
	filter.attributliste[0].aid = 5;
	filter.attributliste[0].oper = SuchOp_t.SuchOpGl;
	filter.attributliste[0].wert = CrbApp.toUString("PKZ:"+pegelnr);
	
	TidSeq_tHolder hTidliste = new TidSeq_tHolder();
	m_BdoClnt.sucheTidSeq(m_BdoContext,filter,hTidliste);
	// Only the first match is used; no match gives 0, the same not-found value getTid callers test
	// for.
	if(hTidliste.value.length == 0){
		return 0;
	}
	return hTidliste.value[0];
}catch(EBDPFehler ex){
	throw new ECommException(CrbApp.toString(ex.text));
}catch(EDienstNichtVerfuegbar ex){
	throw new ECommException(CrbApp.toString(ex.grund));
}
}

/**
*	Verbindet sich mit den Proxydiensten (EMS, Archiv, FSync, Epro, Objektnotizen, BES, Basisdaten).
* @param crbApp Instanz der CORBA-Klasse 
*/
private void connectToProxies(CrbApp crbApp) throws ECommException
{
try{

	// Verbinden mit EMS-Controller
	String url = "corbaloc:iiop:"+proxyhost+":"+(cPortOffset+cEmsPrxPort)+"/IEmsCtrlAppInfo";
	// Every service follows the same steps: build the URL from host and port, resolve it, reject a
	// null reference, narrow it to the typed interface.
	org.omg.CORBA.Object obj = crbApp.string_to_object(url);
	if(obj==null){
		throw new ECommException("Konnte Zugriff EmsCtrl nicht erzeugen.");
	}else{
		m_EmsCtrl = IEmsCtrlAppInfoHelper.narrow(obj);
	}

	// Verbinden mit Archiv-Leser
	url = "corbaloc:iiop:"+proxyhost+":"+(cPortOffset+cArcPrxPort)+"/IArcLeser";
	// Archive reader and writer share one proxy port (16140) and differ only in the object key at
	// the end of the URL.
	obj = crbApp.string_to_object(url);
	if(obj==null){
		throw new ECommException("Konnte Archivleser nicht erzeugen.");
	}else{
		m_Arcleser = IArcLeserHelper.narrow(obj);
	}

	// Verbinden mit Archiv-Schreiber
	url = "corbaloc:iiop:"+proxyhost+":"+(cPortOffset+cArcPrxPort)+"/IArcSchreiber";
	obj = crbApp.string_to_object(url);
	if(obj==null){
		throw new ECommException("Konnte Archivschreiber nicht erzeugen");
	}else{
		m_Arcschreiber = IArcSchreiberHelper.narrow(obj);
	}
	
	// Verbinden mit FSync-Dienst zum verteilen von Dateien
	url = "corbaloc:iiop:"+proxyhost+":"+(cPortOffset+cFsyncPrxPort)+"/IFSync";
	obj = crbApp.string_to_object(url);
	if(obj==null){
		throw new ECommException("Konnte Zugriff Fileverteilung nicht erzeugen");
	}else{
		m_FsyncClnt = IFSyncHelper.narrow(obj);
	}

	// Verbindung mit Eproschreiber, Nachrichtenausgabe
	url = "corbaloc:iiop:"+proxyhost+":"+(cPortOffset+cEproPrxPort)+"/IEproSchreiber";
	obj = crbApp.string_to_object(url);
	if(obj==null){
		throw new ECommException("Konnte Zugriff auf Epro nicht erzeugen");
	}else{
		m_Eproschreiber = IEproSchreiberHelper.narrow(obj);
	}
	
	// Object-note reader and writer likewise share port 16175.
	url = "corbaloc:iiop:"+proxyhost+":"+(cPortOffset+cObnPrxPort)+"/IObnLeser";
	obj = crbApp.string_to_object(url);
	if(obj==null){
		throw new ECommException("Konnte Zugriff auf Objektnotizen nicht erzeugen");
	}else{
		m_ObnLeser = IObnLeserHelper.narrow(obj);
	}
	
	url = "corbaloc:iiop:"+proxyhost+":"+(cPortOffset+cObnPrxPort)+"/IObnSchreiber";
	obj = crbApp.string_to_object(url);
	if(obj==null){
		throw new ECommException("Konnte Zugriff auf Objektnotizen nicht erzeugen");
	}else{
		m_ObnSchreiber = IObnSchreiberHelper.narrow(obj);
	}
	
	// Verbinden mit BES (Berechtigungssystem)
	url = "corbaloc:iiop:"+proxyhost+":"+(cPortOffset+cBesPrxPort)+"/ILvisBes";
	obj = crbApp.string_to_object(url);
	if(obj==null){
		throw new ECommException("Konnte Zugriff Berechtignungssystem nicht erzeugen.");
	}else{
		m_BesClient = ILvisBesHelper.narrow(obj);
	}

	// Verbinden mit BDO-Service
	url = "corbaloc:iiop:"+proxyhost+":"+(cPortOffset+cBdoPrxPort)+"/IBasisDatenPflege";
	obj = crbApp.string_to_object(url);
	if(obj==null){
		throw new ECommException("Konnte Basisdatenzugriff nicht erzeugen");
	}else{
		m_BdoClnt = IBasisDatenPflegeHelper.narrow(obj);
		BdpSessionContext_t context = new BdpSessionContext_t();
		context.rolle = CrbApp.toUString(sBDORolle);
		context.nutzername = CrbApp.toUString(sBDONutzer);
		LongHolder hCtx = new LongHolder();
		
		// If login throws, m_BdoClnt is already set while m_BdoContext keeps its old value.
		m_BdoClnt.login(context,hCtx);
		m_BdoContext = hCtx.value;
	}

}
catch(org.omg.CORBA.SystemException ex){
	// SystemException is unchecked, so catching it here turns a transport failure in any step
	// above into ECommException.
	throw new ECommException(ex.toString());
}
catch(EDienstNichtVerfuegbar ex){
	throw new ECommException(ex.toString());
}
catch(EBDPFehler ex){
	throw new ECommException(CrbApp.toString( ex.text ));
}
}

/**
* Konvertiert Datenstatus vom internen Status zum DBStatus.
* @param status Internes Statuswort.
*/
private int toArcStatus(int status)
{
	// Maps client status codes 0 to 7 to single-bit status words for archive entries; code 6 and
	// any code outside 0 to 7 give the same word, e.g. toArcStatus(9) equals toArcStatus(6).
	switch(status){
	case 0:
		return 16384;
	case 1:
		return 8192;
	case 2:
		return 4096;
	case 3:
		return 1024;
	case 4:
		return 64;
	case 5:
		return 32;
	case 6:
		return 32768;
	case 7:
		return 4;
	default:
		return 32768;
	}
}


/**
* Liest Faktor und Summand der Dimension eines Messobjekts zur Umrechnung der Werte.
* @param tid Pegel bzw. Messobjekt CORBA-Id
* @param hFaktor Rueckgabeparameter Faktor
* @param hSummand Rueckgabeparameter Summand
*/
private boolean liesFaktorenMES(int tid, DoubleHolder hFaktor, DoubleHolder hSummand)
{
try{
	
	// Thrown and caught within this method, so a missing connection is only logged and reported as
	// false.
	if(m_BdoClnt == null){
		throw new ECommException("Keine Verbindung zu Eproschreiber");
	}
	
	Basis_vtHolder hBaseObj = new Basis_vtHolder();
	// One holder serves both lookups: first the measurement object, then its dimension object via
	// tidDim.
	m_BdoClnt.holeObj(m_BdoContext,tid,hBaseObj);
	// A null value passes the cast and is caught by the check below; an object of another type
	// raises ClassCastException, which none of the handlers here catches.
	MESPrj_vt pegel = (MESPrj_vt)hBaseObj.value;
	if(pegel == null){
		throw new ECommException("Falscher Objekttyp");
	}
	m_BdoClnt.holeObj(m_BdoContext,pegel.tidDim,hBaseObj);
	
	Dim_vt dim = (Dim_vt)hBaseObj.value;
	if(dim == null){
		throw new ECommException("Keine Dimension gefunden zu Tid: "+tid);	
	}
	
	// Callers store raw = value*faktor+summand and read value = (raw-summand)/faktor; e.g. faktor
	// 100 and summand 0 turn 1.23 into 123 and back.
	hFaktor.value = dim.faktor;
	hSummand.value = dim.summand;
	return true;
	
}catch(ECommException ex){
	System.err.println("liesUmrechnungsfaktoren: "+ex.getMessage());
}catch(EBDPFehler ex){
	System.err.println("liesUmrechnungsfaktoren: "+CrbApp.toString(ex.text));
}catch(EDienstNichtVerfuegbar ex){
	System.err.println("liesUmrechnungsfaktoren: "+ex.toString());
}
// Reached after any logged failure; callers then use faktor 1 and summand 0, so values pass
// through unchanged.
return false;
}

/**
* Verteilt eine Datei auf alle anderen Bloecke im System.
* @param filename Dateiname
*/
public boolean distributeFile(String filename)
	throws de.zaldevex.go.lhwz.ECommException
{
	try{
		// Returns true on success and throws otherwise, so the result is never false; the service
		// gets cFSyncTimeout (5000) unchanged.
		if(m_FsyncClnt == null){
			throw new ECommException("Not connected to FSync-service");
		}else{
			m_FsyncClnt.distributeFile(CrbApp.toUString(filename),cFSyncTimeout);
		}
		return true;
	}
	catch(org.omg.CORBA.SystemException ex){
		System.err.println("CORBA Exception: "+ex.toString());
		throw new ECommException(ex.toString());
	}
	catch(EFsync ex){
		System.err.println("FSync Exception: "+CrbApp.toString(ex.msg));
		throw new ECommException(CrbApp.toString(ex.msg));		
	}
}

/**
* Entfernt eine Datei auf allen Bloecken im System wieder.
* @param filename Dateiname
*/
public boolean removeFile(String filename)
	throws de.zaldevex.go.lhwz.ECommException
{
	try{
		if(m_FsyncClnt == null){
			throw new ECommException("Not connected to FSync-service");
		}else{
			// Same pattern as distributeFile: true on success, ECommException on any service or
			// transport error.
			m_FsyncClnt.deleteFile(CrbApp.toUString(filename),cFSyncTimeout);
		}
		return true;
	}
	catch(org.omg.CORBA.SystemException ex){
		System.err.println("CORBA Exception: "+ex.toString());
		throw new ECommException(ex.toString());
	}
	catch(EFsync ex){
		System.err.println("FSync Exception: "+CrbApp.toString(ex.msg));
		throw new ECommException(CrbApp.toString(ex.msg));		
	}	
}

/**
* Kopiert eine Datei an den Zielpfad und verteilt sie auf alle anderen Bloecke im System.
* 
* @param source Kompletter Dateiname fuer lokale Datei
* @param destination Kompletter Dateiname wie auf allen Bloecken im System. 
*/
public boolean copyanddistributeFile(File source, String destination)
	throws de.zaldevex.go.lhwz.ECommException
{
	try{
		if(m_FsyncClnt == null){
			throw new ECommException("Not connected to FSync-service");
		}
		// Sends the local source path and the target name unchanged; copying and distribution
		// happen in the FSync service within cFSyncTimeout.
		m_FsyncClnt.copyAndDistributeFile(CrbApp.toUString(source.getPath()),CrbApp.toUString(destination),cFSyncTimeout);	
		return true;
	}catch(org.omg.CORBA.SystemException ex){
		System.err.println("CORBA Exception: "+ex.toString());
		throw new ECommException(ex.toString());
	}catch(EFsync ex){
		System.err.println("FSync Exception: "+CrbApp.toString(ex.msg));
		throw new ECommException(CrbApp.toString(ex.msg));		
	}
}

/**
* Schreibt einen Text in das Protokoll.
*/
public boolean writeProtocol(String message) throws de.zaldevex.go.lhwz.ECommException
{
	try{
		
		if(m_Eproschreiber == null){
			throw new ECommException("Keine Verbindung zu Eproschreiber");
		}
		// The message is sent as one protocol text; service errors become ECommException carrying
		// the service's text where it provides one.
		m_Eproschreiber.erzeugeEproText(CrbApp.toUString(message));
 
		return true;
	}catch(org.omg.CORBA.SystemException ex){
		System.err.println("CORBA Exception: "+ex.toString());
		throw new ECommException(ex.toString());
	}catch(EDienstNichtVerfuegbar ex){
		throw new ECommException(ex.toString());
	}catch(EEpro_t ex){
		throw new ECommException(CrbApp.toString(ex.text));
	}
}

/**
* Liefert die Nummer der aktuellen Datenbasis.
*/
public int getDataModelVersion() throws ECommException
{
	try{
		if(m_EmsCtrl == null){
			throw new ECommException("Not connected to EmsCtrl-Service");
		}else{
			MsgDaBVerInfo_vtHolder hInfo = new MsgDaBVerInfo_vtHolder();

			// Asks for the data basis named "Online" with 0 as second argument and keeps only its
			// version number.
			m_EmsCtrl.holeDaBInfo(CrbApp.toUString("Online"), 0, hInfo);

			return hInfo.value.daBVersion;
		}
	}
	catch(ECommException ex){
		throw ex;
	}
	catch(EDaBUnbekannt e){
		throw new ECommException("Unbekannter Datenbestand");
	}
}

/**
* Liest die gueltigen Objekte des Returntyps und liefert sie zurueck.
*/
public ObjectInfo[] getInfo(int typespec)
	throws de.zaldevex.go.lhwz.ECommException
{
try{
	int objTyp = -1;
	
	// Only 0 and 1 are supported; any other typespec returns null rather than an empty array.
	switch(typespec){
	// Returntyp PEGEL
	case 0:						
		objTyp = 58720256; 
	break;
	// Returntyp MESSOBJEKT
	case 1:				
		objTyp = 8388608; 
	break;
	default: return null;
	}
	ListeSeq_tHolder hListe = new ListeSeq_tHolder();
	m_BdoClnt.holeListeNachObjTyp(m_BdoContext,objTyp,hListe);
	
	// One ObjectInfo per list entry, in service order, with the designation as description and the
	// full key as id.
	ObjectInfo[] objectInfoArray = new ObjectInfo[hListe.value.length];
	for(int i=0;i<hListe.value.length;i++)
	{
		objectInfoArray[i] = new ObjectInfo();
		objectInfoArray[i].setDescription(CrbApp.toString(hListe.value[i].bezeichnung));
		objectInfoArray[i].setId(CrbApp.toString(hListe.value[i].knzKpl));
	}
	return objectInfoArray;
	
}
catch(EDienstNichtVerfuegbar ex){
	throw new ECommException(ex.toString());
}
catch(EBDPFehler ex){
	throw new ECommException(CrbApp.toString( ex.text ));
}
}

/**
* Liefert die Archivdaten zu einem Objekt.
*/
public ArchiveData[] getArchiveData(int tid, int arcType, Date from, Date to)
	throws ECommException
{
try{

	if(m_Arcleser == null){
		throw new ECommException("Not connected to archive service");
	}else{
		// Both bounds are needed because the cycle count below comes from their difference.
		if(from == null) throw new ECommException("Parameter \"from\" is null");
		if(to == null) throw new ECommException("Parameter \"to\" is null");
		short arct;
		long mSekProZyklus;
		// Each archive type picks a scale code and its cycle length: 0 is 5 minutes, 1 is 15
		// minutes, 2 one hour, 3 one day; any other value acts like 1.
		switch(arcType){
		case 0: arct = 8;mSekProZyklus = 1000*60*5;break;
		case 1: arct = 10;mSekProZyklus = 1000*60*15;break;
		case 2: arct = 12;mSekProZyklus = 1000*60*60;break;
		case 3: arct = 13;mSekProZyklus = 1000*60*60*24;break;
		default: arct = 10;mSekProZyklus = 1000*60*15;break;
		}
		// Inclusive cycle count with integer division, e.g. 10:00 to 11:00 with arcType 1 gives
		// 3,600,000 / 900,000 + 1 = 5.
		long zyklen = (to.getTime()-from.getTime())/mSekProZyklus+1;
		
		// liest die Zeitreihe in Archivdatenstruktur
		NormalZeitInfo_t nz = new NormalZeitInfo_t();
		nz.skala = arct;
		// The start is split into calendar fields in the default time zone; months move from
		// Calendar's 0-based form to 1 to 12 and seconds are set to 0.
		Calendar kal = GregorianCalendar.getInstance();
		kal.setTime(from);
		nz.jahr = (short)kal.get(Calendar.YEAR);
		nz.monat = (short)(1+kal.get(Calendar.MONTH));		
		nz.tag = (short)kal.get(Calendar.DAY_OF_MONTH);
		nz.stunde = (short)kal.get(Calendar.HOUR_OF_DAY);
		nz.minute = (short)kal.get(Calendar.MINUTE);
		nz.sekunde = 0;
		SpurExtern_tHolder hSpur = new SpurExtern_tHolder();
		// The cycle count is narrowed to short for the call, e.g. one day at 5-minute cycles sends
		// 289.
		m_Arcleser.holeArcSpurExtern(tid,ArcAid_t.ArcAidWert,Archivtyp_t.ArchivtypStandard,nz,(short)zyklen,arct,hSpur);
		// Werte liegen in Messdimensionswerten vor
		double faktor, summand;
		DoubleHolder hFaktor = new DoubleHolder();
		DoubleHolder hSummand = new DoubleHolder();
		// A failed factor lookup is not an error here; values are then returned unscaled.
		boolean ok = liesFaktorenMES(tid,hFaktor,hSummand);
		if(ok){
			faktor = hFaktor.value;
			summand = hSummand.value;
		}else{
			faktor = 1; summand = 0;
		}
		ArchiveData[] archiveData = 
									new ArchiveData[hSpur.value.wertefolge.length];
		for (int i = 0; i < hSpur.value.wertefolge.length; i++)
		{
			Calendar aCalendar = Calendar.getInstance();
			// Each entry's own time point is turned back into a Date, with the month shifted back
			// to 0-based.
			NormalZeitInfo_t nz1 = hSpur.value.wertefolge[i].zp;
			aCalendar.set(nz1.jahr,nz1.monat-1, nz1.tag, nz1.stunde, nz1.minute, nz1.sekunde );
			archiveData[i] = new ArchiveData();
			// Every returned entry gets status 0; the archived status is not copied.
			archiveData[i].setStatus( 0 );
			archiveData[i].setTimestamp( aCalendar.getTime() );
			// Inverse of the scaling in setArchiveData: (raw - summand) / faktor.
			archiveData[i].setValue( (hSpur.value.wertefolge[i].wert-summand)/faktor );
		}
		return archiveData;
	}
}
catch(EArchivFehler ex){
	// Errors are reduced to short messages; of the archive error only its code is kept.
	throw new ECommException("Archivfehler "+ex.errorcode.value() + " aufgetreten");
}
catch(EDienstNichtVerfuegbar ex){
	throw new ECommException("Dienst nicht verfuegbar");
}
catch(org.omg.CORBA.SystemException ex){
	throw new ECommException("CORBA Exception");
}
}

/**
* Liefert die Archivdaten zu einem Objekt.
*/
public ArchiveData[] getArchiveData(String id, int arcType, Date from, Date to)
	throws ECommException
{
// Resolves the key and delegates; 0 from getTid is treated as an unknown key.
int tid = getTid(id);		// ermittelt die Objekt-Id
if(tid == 0){
	throw new ECommException("Tid zu Objekt "+id+" nicht gefunden !");
}
return getArchiveData( tid, arcType, from, to );
}

/** 
* Kopiert einer Archivspur eine Zeitreihe hinzu
*/
public boolean setArchiveData(String id, int arcType, Date from, ArchiveData[] data)
	throws ECommException
{
try{
		
	if(m_Arcschreiber == null){
		throw new ECommException("Not connected to archive service");
	}else{
		// The archive track is assembled from tid, scale, range and per-entry values, then written
		// with one setzeArcSpur call.
		Spur_t spur = new Spur_t();
		spur.tid = getTid(id);		// ermittelt die Objekt-Id
		if(spur.tid == 0){
			throw new ECommException("Tid zu Objekt "+id+" nicht gefunden !");
		}
		// Werte liegen in Messdimensionswerten vor
		double faktor, summand;
		DoubleHolder hFaktor = new DoubleHolder();
		DoubleHolder hSummand = new DoubleHolder();
		boolean ok = liesFaktorenMES(spur.tid,hFaktor,hSummand);
		if(ok){
			faktor = hFaktor.value;
			summand = hSummand.value;
		}else{
			faktor = 1; summand = 0;
		}
		// fuellt die Archivdaten
		spur.archivtyp = Archivtyp_t.ArchivtypStandard;
		spur.aid = ArcAid_t.ArcAidWert;
		short skala;
		long mSekProZyklus;
		// Only 0 to 2 have their own case here; every other arcType, 3 included, uses the
		// 15-minute scale.
		switch(arcType){
			case 0: skala = 8;mSekProZyklus = 1000*60*5;break;
			case 1: skala = 10;mSekProZyklus = 1000*60*15;break;
			case 2: skala = 12;mSekProZyklus = 1000*60*60;break;
			default: skala = 10;mSekProZyklus = 1000*60*15;break;
		}
		// Cycle index of the start: epoch milliseconds plus cGregorianOffset, divided by the cycle
		// length; each entry's time point uses the same formula.
		long startpunkt = (from.getTime()+cGregorianOffset)/mSekProZyklus;
		spur.auflsgskala = skala;
		spur.von = new Zyklus_t();
		spur.von.wert = startpunkt;
		spur.von.skala = skala;
		spur.bis = new Zyklus_t();
		// The track spans data.length cycles from the start, e.g. 4 entries from cycle N give von
		// N and bis N+4.
		spur.bis.wert = startpunkt+data.length;
		spur.bis.skala = skala;
		spur.wertefolge = new ArcEintrag_t[data.length];
		for(int i=0;i<data.length;i++){
			spur.wertefolge[i] = new ArcEintrag_t();
			// Client values become stored dimension values: value*faktor+summand.
			spur.wertefolge[i].wert = data[i].getValue()*faktor+summand;
			// Entry times come from each element's timestamp, not from its array position; time
			// point and resolution time are set equal.
			long ztPkt = (data[i].getTimestamp().getTime()+cGregorianOffset)/mSekProZyklus;
			spur.wertefolge[i].zeitpunkt = new Zyklus_t();
			spur.wertefolge[i].zeitpunkt.skala = skala;
			spur.wertefolge[i].zeitpunkt.wert = ztPkt;
			spur.wertefolge[i].auflsgzeitpunkt = new Zyklus_t();
			spur.wertefolge[i].auflsgzeitpunkt.skala = skala;
			spur.wertefolge[i].auflsgzeitpunkt.wert = ztPkt;
			// Client status codes pass through toArcStatus; each entry is marked external and
			// attributed to sDefUsr.
			spur.wertefolge[i].status = toArcStatus( data[i].getStatus() );
			spur.wertefolge[i].herkunft = ArcHerkunft_t.ArcHerkunftExtern; 
			spur.wertefolge[i].benutzer = CrbApp.toUString(sDefUsr);
		}
		m_Arcschreiber.setzeArcSpur(spur,SenderTyp_t.SenderExtern);
		return true;
	}
}
catch(EArchivFehler ex){
	throw new ECommException("Archivfehler "+ex.errorcode.value() + " aufgetreten");
}
catch(EDienstNichtVerfuegbar ex){
	throw new ECommException("Dienst nicht verfuegbar");
}
catch(org.omg.CORBA.SystemException ex){
	throw new ECommException("CORBA Exception");
}
}

/**
* Liefert die WQ-Parameter Objekte an den Aufrufer.
*/
public WQParamSet[] getWQParams(String id )
throws ECommException
{
WQParamSet[] paraSet = null;
try	{
	String pkzStr;
	// Keys are dot-separated; String.split drops trailing empty segments, so e.g. "a.b.c.d.e." has
	// 5 parts and is rejected.
	String[] knzTeillist = id.split("\\.");
	
	if(knzTeillist.length < 6){
		System.err.println( "id: "+id+" ist kein gültiges Kennzeichen" );
		return null;
	}
	
	// The sixth segment is compared with the id of each gauge element in the file.
	pkzStr = knzTeillist[5];
	
	if(m_ObjFabrik == null){
		m_ObjFabrik = new ObjectFactory();
	}

	// A new unmarshaller is made on every call, even when the cached data is reused.
	Unmarshaller unm = m_ObjFabrik.createUnmarshaller();

	File datei = new File(m_Prozesswurzel+"/dist/m42/akt/wq_daten.xml");
	// File.lastModified gives 0 for an absent file, which never exceeds a stored time, so an
	// existing cache is then kept.
	long lastModDate = datei.lastModified();

	// Parses only when nothing is cached or the file is newer than the last parse; the result
	// serves later calls on this instance.
	if(m_WQDaten == null || lastModDate > m_WQModified){
		m_WQDaten = (WQDatenType)unm.unmarshal(datei);
		m_WQModified = lastModDate;
	}
	
	List allePegel = m_WQDaten.getPegel();
	
	Iterator it = allePegel.iterator();
	while(it.hasNext()){
		PegelType pegel = (PegelType)it.next();
		// Exact string match on the gauge id; the break below ends the search at the first
		// matching gauge.
		if(pegel.getId().compareTo(pkzStr) != 0)	continue;

		List gueltigAbList = pegel.getGueltigAb();
		int lenParamSet = gueltigAbList.size();
		
		// One parameter set per GueltigAb element in file order, each with one WQData per Ast
		// element.
		paraSet = new WQParamSet[lenParamSet];
		
		Iterator itg, ita;
		int idx1, idx2;
		idx1 = 0;
		itg = gueltigAbList.iterator();
		while(itg.hasNext()){
			GueltigAbType ga = (GueltigAbType)itg.next();
			List astList = ga.getAst();
			int lenData = astList.size();
			WQData[] dataList = new WQData[lenData];
			idx2 = 0;
			ita = astList.iterator();
			while(ita.hasNext()){
				AstType at = (AstType)ita.next();
				dataList[idx2] = new WQData(at.getGOben(),at.getW1(),at.getLNK1(),at.getK2());
				idx2++;
			}
			paraSet[idx1] = new WQParamSet(ga.getId().getTime(),dataList);
			idx1++;
		}
		break;
	}
	
	// A missing gauge is only logged; the method then returns null, as it does for an invalid key.
	if(paraSet == null){
		System.err.println("Keine Parameterset zu Id: "+id+" gefunden!");
	}
	
}catch(JAXBException ex){
	throw new ECommException(ex.getMessage());
}
return paraSet;
}

/**
* Liefert die Metadaten zu einem Objekt.
*/
public ObjectMetaData getObjectMetaData(String id)
	throws ECommException
{
String knzMES = "";
try{
	if(m_BdoClnt == null){
		throw new ECommException("Not connected to bdo service");
	}else{

		String[] knzTeillist = id.split("\\.");


	// Keys need at least six segments; longer keys are cut to their first six, e.g.
	// "a.b.c.d.e.f.g" becomes "a.b.c.d.e.f".
	if(knzTeillist.length < 6){
		System.err.println( "id: "+id+" ist kein gültiges Kennzeichen" );
		return null;
	}

	if(knzTeillist.length != 6){
		for(int i=0;i<6;i++){
			// The dot is added only once knzMES is non-empty, so leading empty segments vanish
			// instead of leaving empty parts.
			if(knzMES.compareTo("") != 0)
				knzMES = knzMES.concat(".");
			knzMES = knzMES.concat(knzTeillist[i]);
		}
	}else
		knzMES = id;

	// Rejects keys whose segments two to six are empty, e.g. "X......Y" is cut to "X....." and
	// returns null.
	if(knzMES.endsWith(".....")){
		System.err.println( "id: "+id+" ist keine Messung oder Messwert." );
		return null;
	}


		// A non-measurement object makes the cast below throw ClassCastException, which the
		// handler at the end reports as an ECommException.
		int tid = getTid(knzMES);
		Basis_vtHolder hBaseObj = new Basis_vtHolder();
		m_BdoClnt.holeObj(m_BdoContext,tid,hBaseObj);
		MESPrj_vt pegel = (MESPrj_vt)hBaseObj.value;

		ObjectMetaData metaData = new ObjectMetaData();
		metaData.setId(knzMES);
		
		// The holder is reused three times: for the measurement, then the tidPAE object, then the
		// tidArcv object.
		m_BdoClnt.holeObj(m_BdoContext,pegel.tidPAE,hBaseObj);
		
		PAE_vt pae = (PAE_vt)hBaseObj.value;
		
		// liest die Einheit der Messgroesse
		String symbol = CrbApp.toString(pae.symbol);
		// Unit codes: "m" 1, "m3" 2, "m3/s" 3, "K" 4, anything else 0; matching is exact and
		// case-sensitive.
		if(symbol.compareTo("m") == 0){
			metaData.setUnit(1);
		}else if(symbol.compareTo("m3") == 0){
			metaData.setUnit(2);
		}else if(symbol.compareTo("m3/s") == 0){
			metaData.setUnit(3);
		}else if(symbol.compareTo("K") == 0){
			metaData.setUnit(4);
		}else{
			metaData.setUnit(0);
		}
		// liest die Alarmgrenzen
		metaData.setAlarm1(pegel.gua.wert);
		// setAlarm1 to setAlarm4 receive gua, guw, gow and goa in that order, the same order
		// getLetztePegel uses for alarm levels 1 to 4.
		metaData.setAlarm2(pegel.guw.wert);
		metaData.setAlarm3(pegel.gow.wert);
		metaData.setAlarm4(pegel.goa.wert);
		// liest die Kennungen
		metaData.setMapNo(pegel.mtbl);
		// Both coordinates are truncated to int by the cast.
		metaData.setRight((int)pegel.gkrechts);
		metaData.setHeight((int)pegel.gkhoch);
		// liest die Gewaesserkennzahlen
		metaData.setRiversystem(CrbApp.toString(pegel.flussgeb));
		metaData.setRiver(CrbApp.toString(pegel.gewaesser));
		
		// Holt die Archivarten aus der Archivvorschrift
		m_BdoClnt.holeObj(m_BdoContext,pegel.tidArcv,hBaseObj);
		ArcBilVo_t[] arcVorschriften = ((Arcv_vt)hBaseObj.value).bildung;
	  	// Rule types map to client archive types 8→0, 10→1, 12→2, 13→3, 21→4; other types are
	  	// skipped, so cnt can end up below the rule count.
	  	int[] tmpArr = new int[arcVorschriften.length]; int cnt=0;
	  
	  	for(int i=0;i<arcVorschriften.length;i++)
	  	{
  	  		switch( arcVorschriften[i].typ )
	    	{
    		case 8:
    	  		tmpArr[cnt] = 0;
    	  		cnt++;
		  	break;
		  	case 10:
    	  		tmpArr[cnt] = 1;
    	  		cnt++;
		  	break;
		  	case 12:
    	  		tmpArr[cnt] = 2;
    	  		cnt++;
		  	break;
		  	case 13:
    	  		tmpArr[cnt] = 3;
    	  		cnt++;
			break;
		  	case 21:
    	  		tmpArr[cnt] = 4;
    	  		cnt++;
			break;
		  	}
		}

		// Copies only the first cnt entries, e.g. rule types {10, 99, 12} give [1, 2].
		int[] archive = new int[cnt]; 
		for(int i=0;i<cnt;i++){
			archive[i] = tmpArr[i];
		}
		metaData.setArchiveData( archive );
		
		// liest Nullpunkt und Nullpunktart
		metaData.setLevel( pegel.pnull );
		metaData.setLevelUnit( CrbApp.toString(pegel.pnullart) );
		return metaData;
	}
}
catch(ClassCastException ex)
{
	throw new ECommException("Objekt ist nicht vom Typ Messung");
}
catch(ECommException ex)
{
	throw ex;
}
catch(EBDPFehler ex)
{
	throw new ECommException(CrbApp.toString( ex.text ));
}
catch(EDienstNichtVerfuegbar ex)
{
	throw new ECommException(CrbApp.toString( ex.grund ));
}
}

/**
* Liefert die gemeldeten User zu einer User-Klasse.
*/
public String[] getUser(String userClass)
	throws ECommException
{
try{
	if(m_BesClient == null){
		throw new ECommException("Not connected to user rights service");
	}else{
		ustringSeq_tHolder hNutzerliste = 
			new ustringSeq_tHolder(); 
		// The users of the class are returned as Java strings in service order.
		m_BesClient.holeBenutzer(
			CrbApp.toUString(userClass),
			hNutzerliste);
			
		String[] liste = new String[hNutzerliste.value.length];
		for(int i=0; i<hNutzerliste.value.length;i++){
			liste[i] = CrbApp.toString(hNutzerliste.value[i]) ;
		}
		
		return liste;
	}	
		
}
catch(EBESFehler ex){
	throw new ECommException(CrbApp.toString(ex.text));
}
catch(EBESLeereSeq ex){
	// An empty result signalled by EBESLeereSeq reaches the caller as ECommException, not as an
	// empty array.
	throw new ECommException(CrbApp.toString(ex.text));
}
catch(EDienstNichtVerfuegbar ex){
	throw new ECommException("Dienst nicht verfuegbar");
}
catch(org.omg.CORBA.SystemException ex){
	throw new ECommException("CORBA Exception");
}
}

/**
* Liefert alle gemeldeten User-Klassen zu einem User
*/
public String[] getUserClasses(String userId)
	throws ECommException
{
try{
	if(m_BesClient == null){
		throw new ECommException("Not connected to user rights service");
	}else{
		ustringSeq_tHolder hKlassenliste = 
			new ustringSeq_tHolder(); 
		// Same conversion as getUser, for the classes of one user.
		m_BesClient.holeBenklSeq(
			CrbApp.toUString(userId),
			hKlassenliste);
		String[] liste = new String[hKlassenliste.value.length];
		for(int i=0; i<hKlassenliste.value.length;i++){
			liste[i] = CrbApp.toString(hKlassenliste.value[i]);
		}
		
		return liste;
	}
		
}
catch(EBESFehler ex){
	throw new ECommException(CrbApp.toString(ex.text));
}
catch(EDienstNichtVerfuegbar ex){
	throw new ECommException("Dienst nicht verfuegbar");
}
catch(org.omg.CORBA.SystemException ex){
	throw new ECommException("CORBA Exception");
}
}

/**
* Liefert alle gemeldeten User-Rechte zu einem User in einer User-Klasse
*/
public String[] getUserRights(String userId, String userClass)
	throws ECommException
{
try{
	
	if(m_BesClient == null){
		throw new ECommException("Not connected to user rights service");
	}else{
		ustringSeq_tHolder hRechteliste = 
			new ustringSeq_tHolder(); 
		// Only userClass and the fixed strings "psidisplay" and "funktionsprofil" are sent to the
		// service.
		m_BesClient.holeBESSeq(
			CrbApp.toUString(userClass),
			CrbApp.toUString("psidisplay"),
			CrbApp.toUString("funktionsprofil"),
			hRechteliste);
		String[] liste = new String[hRechteliste.value.length];
		for(int i=0; i<hRechteliste.value.length;i++){
			liste[i] = CrbApp.toString(hRechteliste.value[i]);
		}		
		return liste;
	}
		
}
catch(EBESFehler ex){
	throw new ECommException(CrbApp.toString(ex.text));
}
catch(EBESLeereSeq ex){
	throw new ECommException(CrbApp.toString(ex.text));
}
catch(EDienstNichtVerfuegbar ex){
	throw new ECommException("Dienst nicht verfuegbar");
}
catch(org.omg.CORBA.SystemException ex){
	throw new ECommException("CORBA Exception");
}
}

/**
 * Returns 0 or 2 from the prefix "01OM" or "02PG" of the third key segment without any service
 * call; otherwise reads the measurement's tidPAE object and returns 3 for symbol "m3/s", 1 for "K"
 * and -1 for any other symbol.
 */
public int getMeasureType(String id)
  throws ECommException
{
String token = "";
try	{
	// Token wird auf den 3. Block der Kennung gesetzt.
	StringTokenizer tok = new StringTokenizer( id, "." );
	int zaehler = 0;
	// Stops after the third token; with fewer tokens token holds the last one, and an empty key
	// leaves it empty so neither prefix matches, e.g. "a.b.01OMx" gives 0.
	while( tok.hasMoreTokens() && zaehler < 3 ) {
		token = tok.nextToken();
		zaehler++;
	}
	if( token.startsWith( "01OM" ) )
		// Messobjekt
		return 0;
	else if( token.startsWith( "02PG" ) )
		// Pegel
		return 2;
	
	// Wenn kein Messobjekt oder Pegel, dann wird weiter unten in der Datenbank nach dem Messobjekttyp gesucht.
	if(m_BdoClnt == null)
	{
		throw new ECommException("Not connected to bdo service");
	}
	else
	{
		IntHolder hTid; Basis_vtHolder hBaseObj;
		hTid = new IntHolder();
		hBaseObj = new Basis_vtHolder();

		// Chain of lookups: key to tid, tid to measurement, tidPAE to the object whose symbol
		// decides; a wrong object type raises an uncaught ClassCastException.
		m_BdoClnt.knzKpl2Tid(m_BdoContext,
			CrbApp.toUString(id),
			hTid);

		m_BdoClnt.holeObj(m_BdoContext,hTid.value,
		  hBaseObj);

		MESPrj_vt pegel = (MESPrj_vt)hBaseObj.value;

		m_BdoClnt.holeObj(m_BdoContext,pegel.tidPAE,
		  hBaseObj);

		PAE_vt pae = (PAE_vt)hBaseObj.value;

		String symbol = CrbApp.toString(pae.symbol);
		if("m3/s".equals(symbol))
			return 3;
		else if("K".equals(symbol))
			return 1;
	}
}
catch( ECommException e )
{
	throw e;
}
catch( EBDPFehler e )
{
	throw new ECommException( CrbApp.toString( e.text ) );
}
catch( EDienstNichtVerfuegbar e )
{
	throw new ECommException( CrbApp.toString( e.grund ) );
}
return -1;
}

/*
 * Ermittelt die aktive EMS-Dienstgruppe der Applikation "BR-Arc" 
 * Rueckgabewert: 1 fuer BR01, 2 fuer BR02, sonst 0
*/
public int getActivDBGroup() 
	throws de.zaldevex.go.lhwz.ECommException
{
try{
	
	if(m_EmsCtrl == null){
		throw new ECommException("Not connected to EmsCtrl-Service");
	}else{
		MsgServiceGroupState_vtHolder hState = 
			new MsgServiceGroupState_vtHolder();
			
		// Asks for the active service group of application "BR-Arc" with 0 as second argument; its
		// logical host decides the result.
		m_EmsCtrl.holeAktiveDienstGruppe(
			CrbApp.toUString("BR-Arc"),
			0,
			hState);

		// Exact match: "BR01" gives 1, "BR02" gives 2, any other host 0.
		if(hState.value.logHost.compareTo("BR01") == 0){
			return 1;
			}
		else if(hState.value.logHost.compareTo("BR02") == 0){
			return 2;
			}
			return 0;
	}
	
}
catch(ECommException ex){
	throw ex;
}
catch(EDienstGruppeUnbekannt ex){
	throw new ECommException(ex.reason);
}
}
/**
 * Liefert den Betreff der Objektnotiz mit dem spaetesten Beginn, oder null, wenn es keine gibt.
 * @param id			Kennzeichen des Objekts
 * @return retourString	String mit dem Inhalt des Notizbetreffs
 */
public String getComment(String id)
	throws de.zaldevex.go.lhwz.ECommException
{
	try{
		if(m_ObnLeser == null){
			throw new ECommException("Not connected to Obn-Service");
		}else{
			// The note service takes a tid sequence; a one-element array asks for this object's
			// notes only.
			int[] tidSeq = new int[1];
			tidSeq[0] = getTid( id );
			if ( tidSeq[0] == 0 )
			{
				throw new ECommException( "Tid zu Objekt "+id+" nicht gefunden !" );
			}
			
			SObjektNotizIDLSeq_tHolder hObjNotizen = new SObjektNotizIDLSeq_tHolder();
			m_ObnLeser.belegeObjektNotizObjektListe( CrbApp.toUString(sDefUsr), tidSeq, hObjNotizen );
			
			SObjektNotizIDL[] notizen = hObjNotizen.value;

			// No notes yields null rather than an empty string.
			if ( notizen.length <= 0 )
				return null;
			
			int idx = 0;
			// Keeps the largest start value; strict > keeps the first of equal starts, e.g. starts
			// [5, 9, 9] pick index 1.
			for(int i=0; i< notizen.length;i++){
				if(notizen[i].zeitBeginnIDL.wert > notizen[idx].zeitBeginnIDL.wert)
				{
					idx = i;
				}			
			}
			
			return CrbApp.toString( notizen[idx].betreffIDL );
		}
	}
	catch( ECommException ex )
	{
		throw ex;
	}
	catch( EInterfaceIDL_t ex )
	{
		throw new ECommException( CrbApp.toString( ex.text ) );
	}
	catch( EDienstNichtVerfuegbar ex )
	{
		throw new ECommException( CrbApp.toString( ex.grund ) );
	}
}

/**
 * Erzeugt eine Objektnotiz mit dem gegebenen String als Betreff fuer ein Objekt.
 * @param id			Kennzeichen des Objekts
 * @param kommentar		String mit dem Betreff der Notiz
 */
public void setComment(String id, String kommentar)
	throws de.zaldevex.go.lhwz.ECommException
{
try
{
	if(m_ObnSchreiber == null)
	{
		throw new ECommException("Not connected to Obn-Service");
	}
	else
	{
		int tid = getTid( id );
		if ( tid == 0 )
		{
			throw new ECommException( "Tid zu Objekt "+id+" nicht gefunden !" );
		}

		// Builds a new active note with id 0, the given text as subject and the fixed empty
		// rich-text body from cLeereObjNotiz.
		SObjektNotizIDL notiz = new SObjektNotizIDL();
		
		notiz.steuerRelevantIDL = false;
		notiz.betriebsTageBuchIDL = false;
		notiz.abgemBenIDL = false;
		notiz.aktivIDL = true;
		notiz.objektNotizIdIDL = 0;
		notiz.objektIDL = tid;
		notiz.betreffIDL = CrbApp.toUString( kommentar );
		notiz.erzeugerIDL = CrbApp.toUString( sDefUsr );

		notiz.kennZeichenIDL = CrbApp.toUString( id );
		notiz.dateiNameIDL = CrbApp.toUString( "" );
		notiz.notizInhaltIDL = CrbApp.toUString( cLeereObjNotiz );
		notiz.nameIDL = CrbApp.toUString( "" );
		notiz.orgEinheitIDL = CrbApp.toUString( "" );
		notiz.massnahmeIDL = CrbApp.toUString( "" );
		
		Calendar kal = GregorianCalendar.getInstance();
	
		// gueltig ab jetzt, in Minuten seit Beginn des Gregorianischen Kalenders
		kal.setTime(new Date());
		// Minutes since the Gregorian reference: epoch milliseconds plus cGregorianOffset, divided
		// by 1000 and by 60; start and creation share this value.
		long von = (kal.getTimeInMillis()+cGregorianOffset)/1000/60;
		
		notiz.zeitBeginnIDL = new Zyklus_t((short) 5, von );
		notiz.zeitErzeugIDL = new Zyklus_t((short) 5, von );
		
		// gueltig bis 7 Tage danach
		kal.add(Calendar.DAY_OF_MONTH, +7);
		// End and deletion lie 7 calendar days later in the default zone, i.e. 10080 minutes after
		// von unless a daylight-saving change falls between.
		long bis = (kal.getTimeInMillis()+cGregorianOffset)/1000/60;
		
		notiz.zeitEndeIDL = new Zyklus_t( ( short ) 5, bis );
		notiz.zeitLoeschIDL = new Zyklus_t( ( short ) 5, bis );
		
		m_ObnSchreiber.erzeugeObjektNotiz( notiz, 0 );
	}
}
catch( ECommException ex )
{
	throw ex;
}
catch( EInterfaceIDL_t ex )
{
	throw new ECommException( CrbApp.toString( ex.text ) );
}
catch( EDienstNichtVerfuegbar ex )
{
	throw new ECommException( CrbApp.toString( ex.grund ) );
}
}

/**
 * Acknowledges one protocol entry, identified by object, entry time and sequence number, in the
 * given sicht.
 */
public void quittiere(int sicht, String id, Date zeit, long lfdNr)
	throws de.zaldevex.go.lhwz.ECommException
{
try
{
	if ( m_Eproschreiber == null )
	{
		throw new ECommException( "Not connected to Obn-Service" );
	}
	else
	{
		EintragSchluessel_t[] eintrag = new EintragSchluessel_t[1];
		eintrag[0] = new EintragSchluessel_t();
		eintrag[0].aObjektTid = getTid( id );
		if ( eintrag[0].aObjektTid == 0 )
		{
			throw new ECommException( "Tid zu Objekt "+id+" nicht gefunden !" );
		}

		eintrag[0].aEintragZeit = new EintragZeit_t();
		// The entry time is epoch milliseconds shifted by cGregorianOffset with no division; lfdNr
		// and inclusiv = true complete the key.
		eintrag[0].aEintragZeit.mikroSek = zeit.getTime() + cGregorianOffset;
		eintrag[0].aEintragZeit.lfdNr = lfdNr;
		eintrag[0].aEintragZeit.inklusiv = true;
		m_Eproschreiber.quittiere( sicht, eintrag );
	}
}
catch( EEpro_t ex )
{
	throw new ECommException( CrbApp.toString( ex.text ) );
}
catch( EDienstNichtVerfuegbar ex )
{
	throw new ECommException( CrbApp.toString( ex.grund ) );
}
}

/**
 * Fragt zu einem Kennzeichen die zugehörige Tid ab, mit welcher dann im BDO-Context das fragliche Messprojekt geholt wird.
 * Dieses enthält den Gewaesser-Parameter.
 * @param	id	Kennzeichen des Objekts
 * @return	gewaesser	String
 */
public String getGewaesser(String id)
throws ECommException
{
try
{
	if( m_BdoClnt == null )
	{
		throw new ECommException( "Not connected to bdo service" );
	}
	else
	{
		// The key must resolve to a measurement object; any other type raises an uncaught
		// ClassCastException.
		int tid = getTid( id );
		if ( tid == 0 )
		{
			throw new ECommException( "Tid zu Objekt "+id+" nicht gefunden !" );
		}
		Basis_vtHolder hBaseObj = new Basis_vtHolder();
		m_BdoClnt.holeObj( m_BdoContext, tid, hBaseObj );
		MESPrj_vt pegel = ( MESPrj_vt ) hBaseObj.value;

		return CrbApp.toString( pegel.gewaesser );
	}
}
catch( ECommException ex )
{
	throw ex;
}
catch( EBDPFehler ex )
{
	throw new ECommException( CrbApp.toString( ex.text ) );
}
catch( EDienstNichtVerfuegbar ex )
{
	throw new ECommException( CrbApp.toString( ex.grund ) );
}
}

/**
 * Fragt zu einem Kennzeichen die zugehörige Tid ab, mit welcher dann im BDO-Context das fragliche Messprojekt geholt wird.
 * Dieses enthält das Flussgebiet.
 * @param	id	Kennzeichen des Objekts
 * @return	flussgebiet	String
 */
public String getFlussgebiet(String id)
throws ECommException
{
try
{
	if( m_BdoClnt == null )
	{
		throw new ECommException( "Not connected to bdo service" );
	}
	else
	{
		// Same lookup as getGewaesser, returning flussgeb instead of gewaesser.
		int tid = getTid( id );
		if ( tid == 0 )
		{
			throw new ECommException( "Tid zu Objekt "+id+" nicht gefunden !" );
		}
		Basis_vtHolder hBaseObj = new Basis_vtHolder();
		m_BdoClnt.holeObj( m_BdoContext, tid, hBaseObj );
		MESPrj_vt pegel = ( MESPrj_vt ) hBaseObj.value;

		return CrbApp.toString( pegel.flussgeb );
	}
}
catch( ECommException ex )
{
	throw ex;
}
catch( EBDPFehler ex )
{
	throw new ECommException( CrbApp.toString( ex.text ) );
}
catch( EDienstNichtVerfuegbar ex )
{
	throw new ECommException( CrbApp.toString( ex.grund ) );
}
}

/**
 * Liefert fuer alle Pegel eines Flussgebiets den letzten Pegelstand mit Datum, Tendenz und Alarmstufe.
 * Grundlage sind die Stundenwerte der letzten zwei Stunden bis 15 Minuten vor jetzt.
 */
public Pegelinfo[] getLetztePegel(String flussgebiet)
throws ECommException
{
double vonPegel = 0.0;
double bisPegel = 0.0;
double faktor = 1.0;
double summand = 0.0;
try
{
	if( m_BdoClnt == null )
	{
		throw new ECommException( "Not connected to bdo service" );
	}
	else
	{
		// Finds objects of the same type getInfo uses for typespec 0 whose attribute 5010 matches
		// the river area under SuchOpLk; how that operator matches is up to the service.
		Suchvorgabe_t filter = new Suchvorgabe_t();
		filter.objtyp = 58720256;
		filter.attributliste = new SuchAttribut_t[1];
		filter.attributliste[0] = new SuchAttribut_t();
		filter.attributliste[0].objtyp = 58720256;
		filter.attributliste[0].aid = 5010;
		filter.attributliste[0].oper = SuchOp_t.SuchOpLk;
		filter.attributliste[0].wert = CrbApp.toUString( flussgebiet );

		TidSeq_tHolder hTidliste = new TidSeq_tHolder();
		m_BdoClnt.sucheTidSeq( m_BdoContext, filter, hTidliste );
		
		TidSeq_tHolder hDummy = new TidSeq_tHolder();
		BasisSeq_tHolder hObjliste = new BasisSeq_tHolder();
		m_BdoClnt.holeObjNachTidSeq( m_BdoContext, hTidliste.value, hDummy, hObjliste );
		
		// The window ends 15 minutes before now and starts 2 hours earlier, e.g. at 12:00 it runs
		// from 09:45 to 11:45.
		Calendar kal = GregorianCalendar.getInstance();
		kal.setTime(new Date());
		kal.add(Calendar.MINUTE, -15);
		Date bis = kal.getTime();
		kal.add(Calendar.HOUR, -2);
		Date von = kal.getTime();
		
		Basis_vt[] objliste = hObjliste.value;
		Pegelinfo[] infoliste = new Pegelinfo[objliste.length];
		int idx = 0;
		for( int i = 0; i < objliste.length; i++ )
		{
			// Every found object must be a measurement object, or this cast throws
			// ClassCastException.
			MESPrj_vt pegel = ( MESPrj_vt ) objliste[i];
			
			// Pegelinfo wird zuerst initialisiert: Gewaesser, Pegel, Bezeichnung
			infoliste[idx] = new Pegelinfo();
			infoliste[idx].setGewaesser( CrbApp.toString( pegel.gewaesser ) );
			infoliste[idx].setPegel( CrbApp.toString( pegel.name ) );
			infoliste[idx].setBezeichnung( CrbApp.toString( pegel.bezeichnung ) );

			// Werte liegen in Messdimensionswerten vor
			DoubleHolder hFaktor = new DoubleHolder();
			DoubleHolder hSummand = new DoubleHolder();
			boolean ok = liesFaktorenMES( pegel.tid, hFaktor, hSummand );
			if(ok)
			{
				faktor = hFaktor.value;
				summand = hSummand.value;
			}
			else
			{
				faktor = 1; summand = 0;
			}

			// arcType 1 requests 15-minute cycles, so the 2-hour window spans 120 / 15 + 1 = 9
			// cycles.
			ArchiveData[] data = getArchiveData( pegel.tid, 1, von, bis );
			
			if( data.length != 0 )
			{
				// anfang und Ende der Liste sind potentielle Stoerstellen
				//Anfang auf gueltigen Datensatz posizionieren
				int first;
				// Skips leading entries with status 6; vonPegel takes the first other value.
				for( first = 0; first < data.length; first++ )
				{
					if( data[first].getStatus() != 6 )
					{
						vonPegel = data[first].getValue();
						break;
					}
				}
				
				//Ende auf gueltigen Datensatz posizionieren
				for( int last = data.length-1; last >= first; last-- )
				{
					// Searching back no further than first, the last entry not marked 6 gives the
					// shown level, scaled with faktor and summand, and its timestamp.
					if( data[last].getStatus() != 6 )
					{
						bisPegel = data[last].getValue();
						infoliste[idx].setPegelstand( bisPegel * faktor + summand );
						infoliste[idx].setDatum( data[last].getTimestamp() );
						break;
					}
				}
				// Tendency compares first and last values: equal, falling or rising.
				if(vonPegel == bisPegel)
					infoliste[idx].setTendenz( "Gleichbleibend" );
				else if(vonPegel > bisPegel)
					infoliste[idx].setTendenz( "Fallend" );
				else if(vonPegel < bisPegel)
					infoliste[idx].setTendenz( "Steigend" );
					
				// Alarm level is the highest limit reached, tested from goa down to gua; e.g. gua
				// 2, guw 3, gow 4, goa 5 and bisPegel 3.5 give level 2.
				if(bisPegel >= pegel.goa.wert)
					infoliste[idx].setAlarmstufe(4);
				else if (bisPegel >= pegel.gow.wert)
					infoliste[idx].setAlarmstufe(3);
				else if (bisPegel >= pegel.guw.wert)
					infoliste[idx].setAlarmstufe(2);
				else if (bisPegel >= pegel.gua.wert)
					infoliste[idx].setAlarmstufe(1);
				else
					infoliste[idx].setAlarmstufe(0);
					
				// das Pegelinfo-Objekt ist voll -> naechstes Pegelinfo-Objekt
				idx++;
			}
		}
		// idx only advances for gauges with archive data, so only the first idx slots are returned.
		// A gauge without data leaves its Pegelinfo to be overwritten by the next gauge.
		return java.util.Arrays.copyOf( infoliste, idx );
	}
}
catch( ECommException ex )
{
	throw ex;
}
catch( EBDPFehler ex )
{
	throw new ECommException( CrbApp.toString( ex.text ) );
}
catch( EDienstNichtVerfuegbar ex )
{
	throw new ECommException( CrbApp.toString( ex.grund ) );
}
}
}
