/*
 * Set of equipment rows; its factory makes each row an Equipment, so appendDescription is
 * available on every row.
 */
package psdi.app.equipment;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class EquipmentSet extends MboSet implements EquipmentSetRemote
{
    public EquipmentSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Equipment(ms);
    }
}
