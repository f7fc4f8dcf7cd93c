/*
 * Set of classification attribute rows, whose factory method makes each row a ClassSpec bound to
 * this set.
 */
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The attributes of classifications (CLASSSPEC). */
public class ClassSpecSet extends MboSet
{
    public ClassSpecSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Called by the set for each row it creates.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ClassSpec(ms);
    }
}
