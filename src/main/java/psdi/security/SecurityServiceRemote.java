package psdi.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

public interface SecurityServiceRemote extends Remote
{
    /** Checks the user and password; the flag is not used. */
    UserInfo authenticateUser(String user, String password, boolean flag) throws MXException, RemoteException;
}
