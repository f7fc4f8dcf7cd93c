package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;
import psdi.util.MXMath;

/** A line of an invoice, whose cost is distributed over its INVOICECOST rows. */
public class InvoiceLine extends Mbo
{
    public InvoiceLine(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /** Each live distribution takes its percentage of the line cost, and the last one the remainder. */
    public void recalcDistribution() throws MXException, RemoteException
    {
        double lineCost = getDouble("linecost");
        double given = 0.0;
        MboRemote cost;
        MboRemote last = null;
        for(int i = 0; (cost = getMboSet("INVOICECOST").getMbo(i)) != null; i++)
            if(!cost.toBeDeleted())
            {
                cost.setValue("linecost", MXMath.multiply(lineCost, MXMath.divide(cost.getDouble("percentage"), 100.0)), 11L);
                given = MXMath.subtract(given, -cost.getDouble("linecost"));
                last = cost;
            }
        if(last != null)
            last.setValue("linecost", MXMath.subtract(lineCost, MXMath.subtract(given, last.getDouble("linecost"))), 11L);
    }
}
