/*
 * PO line record; isInspectionRequired reads the line's own inspectionrequired flag, with no
 * lookup of item or vendor settings.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A line of a purchase order. */
public class POLine extends Mbo implements POLineRemote
{
    public POLine(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public boolean isInspectionRequired() throws MXException, RemoteException
    {
        return getBoolean("inspectionrequired");
    }
}
