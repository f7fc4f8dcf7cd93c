package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboRemote;
import psdi.util.MXException;

/** A transfer request of the current inventory item, applied by its set's execute. */
public class TransferCurItem extends Mbo implements NonPersistentMboRemote
{
    public TransferCurItem(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
