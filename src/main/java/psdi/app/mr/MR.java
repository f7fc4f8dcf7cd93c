package psdi.app.mr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A material requisition, whose lines a reorder pad orders. */
public class MR extends Mbo implements MRRemote
{
    public MR(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
