/*
 * Purchase order record, a StatefulMbo whose constructor is given ponum as its key field name.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.app.common.StatefulMbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A purchase order. */
public class PO extends StatefulMbo implements PORemote
{
    public PO(MboSet ms) throws MXException, RemoteException
    {
        super(ms, "ponum");
    }
}
