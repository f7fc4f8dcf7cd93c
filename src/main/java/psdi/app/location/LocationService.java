/*
 * Answers named list criteria for the LOCATION service: getCriteria turns a criteria name into a
 * SQL condition on location type, which FldLocation applies to its value list.
 */
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.server.AppService;
import psdi.server.AppServiceRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** The LOCATION service. Its criteria INVENTORY selects the locations that hold inventory: storerooms. */
public class LocationService extends AppService implements AppServiceRemote
{
    public LocationService(MXServer server) throws RemoteException
    {
        super(server);
    }

    public String getCriteria(String name) throws MXException, RemoteException
    {
        // Names match ignoring case, so "inventory" works; any other name fails with
        // system/nocriteria.
        if(!name.equalsIgnoreCase("INVENTORY"))
            throw new MXApplicationException("system", "nocriteria", new Object[] {name});
        // toExternalList gives every external LOCTYPE value mapped to STOREROOM, so renamed
        // storeroom types still match.
        return "type in (" + getMXServer().getMaximoDD().getTranslator().toExternalList("LOCTYPE", "STOREROOM") + ")";
    }
}
