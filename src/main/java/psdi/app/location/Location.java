package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A location of a site: a storeroom, an operating location, ... */
public class Location extends Mbo implements LocationRemote
{
    public Location(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
