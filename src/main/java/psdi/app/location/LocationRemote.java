package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface LocationRemote extends MboRemote
{
    /** The location is a storeroom (LOCTYPE STOREROOM). */
    boolean isStore() throws MXException, RemoteException;

    /** Refuses a user who may not use this storeroom. */
    void authorizeUserStore(String userName) throws MXException, RemoteException;
}
