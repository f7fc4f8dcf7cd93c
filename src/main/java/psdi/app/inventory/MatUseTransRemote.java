package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface MatUseTransRemote extends MboRemote
{
    /** The quantity of this issue still available for return. */
    double getQtyForReturn() throws MXException, RemoteException;

    /** Adds the change to the quantity still available for return. */
    void setQtyForReturn(double change) throws MXException, RemoteException;
}
