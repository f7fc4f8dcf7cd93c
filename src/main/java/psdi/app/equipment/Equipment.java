/*
 * An equipment row whose description can be extended in place.
 */
package psdi.app.equipment;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** An equipment record. */
public class Equipment extends Mbo implements EquipmentRemote
{
    public Equipment(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Appends text with no separator, so the caller supplies any spacing: "PUMP" plus ", 3 KW"
     * gives "PUMP, 3 KW"; NOACCESSCHECK skips the field's access checks.
     */
    public void appendDescription(String text) throws MXException, RemoteException
    {
        setValue("description", getString("description") + text, NOACCESSCHECK);
    }
}
