package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A lot of an item in a storeroom; LOTNUM takes the LOTNUM automatic key. */
public class InvLot extends Mbo
{
    public InvLot(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
