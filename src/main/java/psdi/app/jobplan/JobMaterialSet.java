package psdi.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The material lines of a job plan. */
public class JobMaterialSet extends MboSet
{
    /** The owning job plan when the set was opened from one, else null. */
    MboRemote jpOwner;

    public JobMaterialSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    public void init() throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        jpOwner = owner != null && owner.getName().equals("JOBPLAN") ? owner : null;
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new JobMaterial(ms);
    }
}
