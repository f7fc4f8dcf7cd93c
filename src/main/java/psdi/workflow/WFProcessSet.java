/*
 * Holds workflow process revisions and creates a WFProcess for each row. Its lookups scan the
 * loaded rows linearly, and the first match wins.
 */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** Workflow process revisions. */
public class WFProcessSet extends MboSet implements WFProcessSetRemote
{
    public WFProcessSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new WFProcess(ms);
    }

    public WFProcessRemote getWFProcessRevisionByID(String mainTbName, String processId, String revision) throws MXException, RemoteException
    {
        MboRemote p;
        // The scan stops at the first null row and returns null when nothing matched.
        for(int i = 0; (p = getMbo(i)) != null; i++)
            if(p.getString("objectname").equalsIgnoreCase(mainTbName) && p.getString("processid").equals(processId)
                    && p.getString("processrev").equals(revision))
                return (WFProcessRemote)p;
        return null;
    }

    public WFProcessRemote getEnabledWFProcessByID(String processId) throws MXException, RemoteException
    {
        MboRemote p;
        // When several enabled rows share the id, the first one loaded is returned.
        for(int i = 0; (p = getMbo(i)) != null; i++)
            if(p.getString("processid").equals(processId) && p.getBoolean("enabled"))
                return (WFProcessRemote)p;
        return null;
    }
}
