package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A purchase order. */
public class PO extends Mbo implements PORemote
{
    public PO(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
