/*
 * Remote type of a set of specification rows, adding checkValueExists, which takes an attribute
 * name and value and answers true or false.
 */
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface SpecificationMboSetRemote extends MboSetRemote
{
    boolean checkValueExists(String attrName, String attrValue) throws RemoteException, MXException;
}
