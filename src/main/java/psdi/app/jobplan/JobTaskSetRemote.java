package psdi.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface JobTaskSetRemote extends MboSetRemote
{
    /** True when a task of this set, not marked deleted, has the record's jptask. */
    boolean isValidTaskComponentKey(MboRemote mbo) throws MXException, RemoteException;
}
