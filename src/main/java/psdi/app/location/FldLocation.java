package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.server.AppServiceRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/** A field naming a location; its list holds the locations of the LOCATION service's criteria of that name. */
public class FldLocation extends MAXTableDomain
{
    public FldLocation(MboValue mbv, String criteria) throws MXException, RemoteException
    {
        super(mbv);
        setRelationship("LOCATIONS", "location = :" + mbv.getName());
        setListCriteria(((AppServiceRemote)MXServer.getMXServer().lookup("LOCATION")).getCriteria(criteria));
    }
}
