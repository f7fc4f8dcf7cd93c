/*
 * Links a service receipt's quantity to receive with its quantity and currency line cost. Loading
 * an existing record copies quantity into this field, or nulls it when quantity is empty. Entering
 * a value copies it back to quantity and recomputes the line cost.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldServRecTransQtyToReceive extends MboValueAdapter
{
    public FldServRecTransQtyToReceive(MboValue mbv)
        throws MXException
    {
        super(mbv);
    }
    public void initValue()
        throws MXException, RemoteException
    {
        MboRemote mbo = getMboValue().getMbo();
        if (!mbo.toBeAdded())
        {
            if (mbo.getString("quantity").equals(""))
                mbo.setValueNull("qtytoreceive", 11L);
            else
            {
                mbo.setValue("qtytoreceive", mbo.getDouble("quantity"), 11L);
            }
            // A non-empty value makes the currency line cost read-only.
            if (!getMboValue().getString().equalsIgnoreCase(""))
                mbo.setFieldFlag("currencylinecost", MboValue.READONLY, true);
        }
    }

    public void action()
        throws MXException, RemoteException
    {
        MboRemote mbo = getMboValue().getMbo();
        mbo.setValue("quantity", getMboValue().getDouble(), MboValue.NOACCESSCHECK);
        if (!getMboValue().getString().equalsIgnoreCase(""))
            mbo.setFieldFlag("currencylinecost", MboValue.READONLY, true);
        double currencyunitcost = mbo.getDouble("currencyunitcost");
        // Example: 4 units at a currency unit cost of 2.5 give a line cost of 10; the unit cost is
        // then set again to its own value.
        mbo.setValue("currencylinecost", MXMath.multiply(mbo.getDouble("quantity"), currencyunitcost), MboValue.NOACCESSCHECK);
        mbo.setValue("currencyunitcost", currencyunitcost, 11L);
    }
}
