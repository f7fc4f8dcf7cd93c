/*
 * Set of material receipt and transfer rows, each a MatRecTrans; for a transfer from a courier or
 * labor location, it finds the row still holding the item.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** Material receipts and transfers. */
public class MatRecTransSet extends MboSet
{
    public MatRecTransSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MatRecTrans(ms);
    }

    /** The row of this set holding some of the transfer's item (qtyheld above zero); refuses when none does. */
    public MboRemote getLaborOrCourierHoldingMaterial(MatRecTrans trans) throws MXException, RemoteException
    {
        // Walks the rows by index until getMbo returns null, taking the first one with the same
        // itemnum and a qtyheld above zero; a row with zero or negative qtyheld is skipped.
        MboRemote row;
        for(int i = 0; (row = getMbo(i)) != null; i++)
            if(row.getString("itemnum").equals(trans.getString("itemnum")) && row.getDouble("qtyheld") > 0.0)
                return row;
        // When no row holds the item, the message gets the from storeroom, the item, a held
        // quantity of 0, and the PO number and line.
        throw new MXApplicationException("inventory", "cannotTransferMoreThanHeld", new Object[] {trans.getString("fromstoreloc"),
            trans.getString("itemnum"), "0", trans.getString("ponum"), trans.getString("polinenum")});
    }
}
