package bas.crb;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Stand-in of the control system's CORBA helper, written from PSICompactImpl's calls: it creates
 * a JacORB ORB, registers the value factories, resolves object URLs and converts ustring text.
 */
public class CrbApp
{

private String[] m_Args;
private ORB m_Orb;

public CrbApp(String[] args)
{
	m_Args = args;
}

/** Creates a JacORB ORB; false if that fails. */
public boolean init()
{
	try{
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		m_Orb = ORB.init(m_Args, props);
		return true;
	}catch(RuntimeException ex){
		System.err.println("CrbApp.init: "+ex);
		return false;
	}
}

/** Registers a value factory for each valuetype, so that values arrive as their classes. */
public void register_factories()
{
	org.omg.CORBA_2_3.ORB orb23 = (org.omg.CORBA_2_3.ORB)m_Orb;
	orb23.register_value_factory(bas.idl.MsgDaBVerInfo_vtHelper.id(), is -> is.read_value(new bas.idl.MsgDaBVerInfo_vt(){}));
	orb23.register_value_factory(bas.idl.MsgServiceGroupState_vtHelper.id(), is -> is.read_value(new bas.idl.MsgServiceGroupState_vt(){}));
	orb23.register_value_factory(db.bdp.idl.MESPrj_vtHelper.id(), is -> is.read_value(new db.bdp.idl.MESPrj_vt(){}));
	orb23.register_value_factory(db.bdp.idl.Dim_vtHelper.id(), is -> is.read_value(new db.bdp.idl.Dim_vt(){}));
	orb23.register_value_factory(db.bdp.idl.PAE_vtHelper.id(), is -> is.read_value(new db.bdp.idl.PAE_vt(){}));
	orb23.register_value_factory(db.bdp.idl.Arcv_vtHelper.id(), is -> is.read_value(new db.bdp.idl.Arcv_vt(){}));
}

public org.omg.CORBA.Object string_to_object(String url)
{
	return m_Orb.string_to_object(url);
}

/** Shuts the ORB down. */
public void finit()
{
	if(m_Orb != null){
		m_Orb.shutdown(true);
		m_Orb = null;
	}
}

public static byte[] toUString(String text)
{
	return text.getBytes(StandardCharsets.UTF_8);
}

public static String toString(byte[] utext)
{
	return new String(utext, StandardCharsets.UTF_8);
}
}
