package psdi.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/** Settings variables (MAXVARS), the value of the user's site, else organization, else the system's. */
public interface MaxVarServiceRemote extends Remote
{
    String getString(String varName, UserInfo ui) throws MXException, RemoteException;

    boolean getBoolean(String varName, UserInfo ui) throws MXException, RemoteException;

    int getInt(String varName, UserInfo ui) throws MXException, RemoteException;
}
