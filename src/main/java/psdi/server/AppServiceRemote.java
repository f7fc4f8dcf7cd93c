package psdi.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

public interface AppServiceRemote extends Remote
{
    /** A where-clause fragment the service keeps under that name. */
    String getCriteria(String name) throws MXException, RemoteException;
}
