/*
 * Set of labor transactions whose records the framework builds as LabTrans, with its PO line and
 * exchange rate rules.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class LabTransSet extends MboSet
{
    public LabTransSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new LabTrans(ms);
    }
}
