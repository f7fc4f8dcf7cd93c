package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/** Labor records: the people who do the work, by organization. */
public class LaborSet extends MboSet implements LaborSetRemote
{
    public LaborSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }
}
