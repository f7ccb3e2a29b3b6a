package standin;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Stand-in of the control system's proxy services, not the control system itself: it reads one
 * data file (properties, see stubs/standin.properties) and serves on localhost the seven proxies
 * that PSICompactImpl reaches, each on its port under its interface name. Only the operations
 * PSICompactImpl calls, working on the data file and on what earlier calls stored.
 * Start: java standin.Leitsystem DATAFILE
 */
public class Leitsystem
{

/** Milliseconds from the start of the Gregorian calendar to the Java epoch. */
static final long cGregorianOffset = 12219292800000L;

public static void main(String[] args) throws Exception
{
	start(args[0]);
	System.out.println("Stand-in proxies ready");
	Thread.currentThread().join();
}

/** Starts all proxies in this JVM and returns once they listen. */
public static void start(String datei) throws Exception
{
	Properties daten = new Properties();
	try(Reader reader = Files.newBufferedReader(Path.of(datei))){
		daten.load(reader);
	}
	ArcProxy arc = new ArcProxy();
	ObnProxy obn = new ObnProxy();
	serve(16101, "IEmsCtrlAppInfo", new EmsProxy(daten));
	serve(16107, "IFSync", new FSyncProxy(daten));
	serve(16126, "IBasisDatenPflege", new BdoProxy(daten));
	serve(16139, "IEproSchreiber", new EproProxy(daten));
	serve(16140, "IArcLeser", new arc.arv.idl.IArcLeserPOATie(arc),
		"IArcSchreiber", new arc.arv.idl.IArcSchreiberPOATie(arc));
	serve(16172, "ILvisBes", new BesProxy(daten));
	serve(16175, "IObnLeser", new arc.obn.idl.IObnLeserPOATie(obn),
		"IObnSchreiber", new arc.obn.idl.IObnSchreiberPOATie(obn));
}

/** One ORB on the port, each servant under its name as corbaloc object key. */
private static void serve(int port, Object... namenUndServants) throws Exception
{
	Properties props = new Properties();
	props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
	props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
	props.put("OAPort", String.valueOf(port));
	props.put("OAIAddr", "localhost");
	ORB orb = ORB.init(new String[0], props);
	POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
	poa.the_POAManager().activate();
	for(int i = 0; i < namenUndServants.length; i += 2){
		org.omg.CORBA.Object ref = poa.servant_to_reference((Servant)namenUndServants[i+1]);
		((org.jacorb.orb.ORB)orb).addObjectKey((String)namenUndServants[i], orb.object_to_string(ref));
	}
}

/** The comma-separated entries of a key; none if it is missing. */
static String[] liste(Properties daten, String key)
{
	List<String> eintraege = new ArrayList<String>();
	for(String eintrag : daten.getProperty(key, "").split(",")){
		if(!eintrag.isBlank()) eintraege.add(eintrag.trim());
	}
	return eintraege.toArray(new String[0]);
}
}
