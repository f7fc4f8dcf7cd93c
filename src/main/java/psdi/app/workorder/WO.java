package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A work order. */
public class WO extends Mbo implements WORemote
{
    public WO(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public boolean isApproved() throws MXException, RemoteException
    {
        String status = getTranslator().toInternalString("WOSTATUS", getString("status"));
        return status.equals("APPR") || status.equals("INPRG");
    }

    public boolean isWOInEditHist() throws MXException, RemoteException
    {
        return getBoolean("historyflag");
    }
}
