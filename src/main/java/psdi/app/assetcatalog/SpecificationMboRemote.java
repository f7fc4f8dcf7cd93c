package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface SpecificationMboRemote extends MboRemote
{
    /** Fills a new specification of the object from a class or item specification. */
    void addDetailInfor(MboRemote obj, MboRemote spec) throws MXException, RemoteException;
}
