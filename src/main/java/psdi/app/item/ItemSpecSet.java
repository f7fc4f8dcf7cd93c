package psdi.app.item;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.app.assetcatalog.SpecificationMboSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** Item specifications; keeps the equipment and locations its rows have already updated. */
public class ItemSpecSet extends SpecificationMboSet
{
    private final Map<String, MboRemote> updated = new HashMap<>();

    public ItemSpecSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ItemSpec(ms);
    }

    /** Nothing selects items by attribute values yet. */
    public String whereClauseOnAttrAndValues(String[][] assetAttrIds, String lineName) throws MXException, RemoteException
    {
        return "";
    }

    /** The record kept under the key (field name + number, e.g. "eqnum1001"), or null. */
    public MboRemote getAlreadyUpdatedEqOrLoc(String key) throws MXException, RemoteException
    {
        return updated.get(key);
    }

    public void addToUpdatedRotatingEqsOrLocs(String key, MboRemote eqOrLoc) throws MXException, RemoteException
    {
        updated.put(key, eqOrLoc);
    }
}
