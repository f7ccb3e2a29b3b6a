package standin;

import arc.obn.idl.IObnLeserOperations;
import arc.obn.idl.IObnSchreiberOperations;
import arc.obn.idl.SObjektNotizIDL;
import arc.obn.idl.SObjektNotizIDLSeq_tHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the object notes reader and writer: notes are kept in memory, each with a new id.
 */
class ObnProxy implements IObnLeserOperations, IObnSchreiberOperations
{

private List<SObjektNotizIDL> m_Notizen = new ArrayList<SObjektNotizIDL>();

public synchronized void erzeugeObjektNotiz(SObjektNotizIDL notiz, int timeout)
{
	notiz.objektNotizIdIDL = m_Notizen.size()+1;
	m_Notizen.add(notiz);
}

/** The stored notes of the given objects. */
public synchronized void belegeObjektNotizObjektListe(byte[] nutzer, int[] tids, SObjektNotizIDLSeq_tHolder notizen)
{
	List<SObjektNotizIDL> treffer = new ArrayList<SObjektNotizIDL>();
	for(SObjektNotizIDL notiz : m_Notizen){
		for(int tid : tids){
			if(notiz.objektIDL == tid) treffer.add(notiz);
		}
	}
	notizen.value = treffer.toArray(new SObjektNotizIDL[0]);
}
}
