/*
 * Set of material issue and return rows, each a MatUseTrans; a return scans this set for another
 * return against the same issue.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class MatUseTransSet extends MboSet
{
    public MatUseTransSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MatUseTrans(ms);
    }
}
