package standin;

import bas.crb.CrbApp;
import bas.idl.EDaBUnbekannt;
import bas.idl.EDienstGruppeUnbekannt;
import bas.idl.IEmsCtrlAppInfoPOA;
import bas.idl.MsgDaBVerInfo_vt;
import bas.idl.MsgDaBVerInfo_vtHolder;
import bas.idl.MsgServiceGroupState_vt;
import bas.idl.MsgServiceGroupState_vtHolder;

import java.util.Properties;

/**
 * Stand-in of the EMS proxy: data base versions (ems.dab.NAME) and the host of each application's
 * active service group (ems.appl.NAME) from the data file.
 */
class EmsProxy extends IEmsCtrlAppInfoPOA
{

private Properties m_Daten;

EmsProxy(Properties daten)
{
	m_Daten = daten;
}

public void holeDaBInfo(byte[] daBName, int timeout, MsgDaBVerInfo_vtHolder info) throws EDaBUnbekannt
{
	String version = m_Daten.getProperty("ems.dab."+CrbApp.toString(daBName));
	if(version == null){
		throw new EDaBUnbekannt();
	}
	info.value = new MsgDaBVerInfo_vt(){};
	info.value.daBVersion = Integer.parseInt(version.trim());
}

public void holeAktiveDienstGruppe(byte[] appl, int timeout, MsgServiceGroupState_vtHolder state)
	throws EDienstGruppeUnbekannt
{
	String host = m_Daten.getProperty("ems.appl."+CrbApp.toString(appl));
	if(host == null){
		throw new EDienstGruppeUnbekannt("Applikation unbekannt: "+CrbApp.toString(appl));
	}
	state.value = new MsgServiceGroupState_vt(){};
	state.value.logHost = host.trim();
}
}
