package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A labor transaction, possibly for a service line of a PO. */
public class LabTrans extends Mbo
{
    public LabTrans(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /** Start dates are not limited beyond the financial period check. */
    public void checkStartDateTime() throws MXException, RemoteException
    {
    }

    /** The PO line of ponum and polinenum, or null. */
    public MboRemote validatePOLineforApproval() throws MXException, RemoteException
    {
        return getMboSet("POLINE").getMbo(0);
    }

    /** The transaction's exchange rate; 1 when none is given. */
    public double getExchangeRate() throws MXException, RemoteException
    {
        return isNull("exchangerate") ? 1.0 : getDouble("exchangerate");
    }
}
