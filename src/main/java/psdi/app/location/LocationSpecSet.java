/*
 * Set of location specification rows; getMboInstance makes each a LocationSpec, which copies class
 * attribute details and marks values a user changed so item spec changes leave them alone.
 */
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.app.assetcatalog.SpecificationMboSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class LocationSpecSet extends SpecificationMboSet implements LocationSpecSetRemote
{
    public LocationSpecSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new LocationSpec(ms);
    }

    /** Nothing selects locations by attribute values yet. */
    public String whereClauseOnAttrAndValues(String[][] assetAttrIds, String lineName) throws MXException, RemoteException
    {
        return "";
    }
}
