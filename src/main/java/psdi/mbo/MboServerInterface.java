package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXException;

/** The service that serves a set's object. */
public interface MboServerInterface
{
    MaxVarServiceRemote getMaxVar() throws MXException, RemoteException;

    /** A new set of the object; the name is case-insensitive. */
    MboSetRemote getMboSet(String objectName, UserInfo ui) throws MXException, RemoteException;
}
