/*
 * Set of a job plan's tasks that checks whether a record's jptask names a live task of the plan.
 */
package psdi.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The tasks of a job plan. */
public class JobTaskSet extends MboSet implements JobTaskSetRemote
{
    public JobTaskSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    public boolean isValidTaskComponentKey(MboRemote mbo) throws MXException, RemoteException
    {
        MboRemote task;
        // Walks rows by index until getMbo returns null; a row marked for deletion does not count,
        // so task 10 deleted but unsaved leaves jptask 10 invalid.
        for(int i = 0; (task = getMbo(i)) != null; i++)
            if(!task.toBeDeleted() && task.getInt("jptask") == mbo.getInt("jptask"))
                return true;
        return false;
    }
}
