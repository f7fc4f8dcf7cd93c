package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** An item's stock in one storeroom of a site. */
public class Inventory extends Mbo
{
    public Inventory(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /** The cost the DEFISSUECOST setting names: AVGCOST, STDCOST or LASTCOST; 0 for any other value. */
    public double getDefaultIssueCost() throws MXException, RemoteException
    {
        String cost = getMboServer().getMaxVar().getString("DEFISSUECOST", getUserInfo());
        if(cost.equalsIgnoreCase("AVGCOST") || cost.equalsIgnoreCase("STDCOST") || cost.equalsIgnoreCase("LASTCOST"))
            return getDouble(cost);
        return 0.0;
    }

    /** The balance held; with no bin and lot given, the total over all bins and lots. */
    public double getCurrentBalance(String bin, String lot) throws MXException, RemoteException
    {
        return getDouble("curbal");
    }
}
