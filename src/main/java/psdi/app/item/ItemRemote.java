package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface ItemRemote extends MboRemote
{
    /** The item is kept by lot. */
    boolean isLotted() throws MXException, RemoteException;
}
