package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXMath;

/** A line of an invoice, whose cost is distributed over its INVOICECOST rows. */
public class InvoiceLine extends Mbo
{
    public InvoiceLine(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Each live distribution takes its percentage of the line cost, and the last one the remainder
     * of the others as shown, as the line cost field splits it, so the stored shares add up.
     */
    public void recalcDistribution() throws MXException, RemoteException
    {
        double lineCost = getDouble("linecost");
        double given = 0.0;
        double share = 0.0;
        MboRemote cost;
        MboRemote last = null;
        for(int i = 0; (cost = getMboSet("INVOICECOST").getMbo(i)) != null; i++)
            if(!cost.toBeDeleted())
            {
                cost.setValue("linecost", MXMath.multiply(lineCost, MXMath.divide(cost.getDouble("percentage"), 100.0)), 11L);
                share = MXFormat.stringToDouble(cost.getString("linecost"), getUserInfo().getLocale());
                given = MXMath.subtract(given, -share);
                last = cost;
            }
        if(last != null)
            last.setValue("linecost", MXMath.subtract(lineCost, MXMath.subtract(given, share)), 11L);
    }
}
