/*
 * Item record that appends text to its own description and reports whether it is kept by lot.
 */
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** An item. */
public class Item extends Mbo implements ItemRemote
{
    public Item(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void appendDescription(String text) throws MXException, RemoteException
    {
        // NOACCESSCHECK lets the append go through even where the user could not edit the
        // description.
        setValue("description", getString("description") + text, NOACCESSCHECK);
    }

    public boolean isLotted() throws MXException, RemoteException
    {
        return getBoolean("lotted");
    }
}
