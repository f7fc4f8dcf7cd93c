/*
 * Reprices a material use transaction when its quantity changes. Issues are stored as negative
 * amounts with a positive line cost, and returns as positive amounts with a negative line cost. A
 * return is checked against the issue it comes from, and lowering an existing return gives the
 * difference back to that issue's return counters. New records also get qtyrequested as the
 * absolute quantity.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldMatUseTransQuantity extends psdi.mbo.MboValueAdapter
{

    public FldMatUseTransQuantity(psdi.mbo.MboValue mboValue)
        throws MXException
    {
        super(mboValue);
    }

    public void action()
        throws MXException, RemoteException
    {
        MatUseTrans muse = (MatUseTrans)getMboValue().getMbo();
        double qty = getMboValue().getDouble();
        if(!muse.isNull("issuetype"))
        {
            double lncost = 0.0D;
            double clncost = 0.0D;
            if(muse.isIssue())
            {
                if(qty > 0.0D)
                {
                    // For example an issue of 5 is stored as -5, and with unit cost 2 the linecost
                    // is -(-5 × 2) = 10.
                    qty = 0.0D - qty;
                    muse.setValue("quantity", qty, 11L);
                }
                if(!muse.isNull("unitcost"))
                    lncost = psdi.util.MXMath.multiply(qty, muse.getDouble("unitcost")) * -1D;
                if(!muse.isNull("currencyunitcost"))
                    clncost = psdi.util.MXMath.multiply(muse.getDouble("currencyunitcost"), qty) * -1D;
            } else
            if(muse.isReturn())
            {
                MatUseTransRemote issue = muse.getIssueForThisReturn();
                if(issue != null)
                {
                    double totQty = muse.getTotalQty();
                    // A return larger than getTotalQty fails. The message shows the issue quantity
                    // minus that total, and the total.
                    if(Math.abs(qty) > totQty)
                    {
                        double workQty = Math.abs(issue.getDouble("quantity"));
                        Object params[] = {
                            "" + (workQty - totQty), "" + totQty
                        };
                        throw new MXApplicationException("inventory", "canOnlyReturnThisAmount", params);
                    }
                    // When a return is lowered, the difference prevQty - |qty| goes back to the
                    // issue. For example going from 4 to 3 with getQtyForReturn -2 gives -1 and
                    // fails with 1. Otherwise setQtyForReturn gets 1 and qtyreturned drops by 1.
                    if(Math.abs(qty) < totQty)
                    {
                        double prevQty = getMboValue().getPreviousValue().asDouble();
                        double workQty = issue.getQtyForReturn() + (prevQty - Math.abs(qty));
                        if(workQty < 0.0D)
                        {
                            Object params[] = {
                                "" + Math.abs(workQty)
                            };
                            throw new MXApplicationException("inventory", "cannotOverReturn", params);
                        }
                        issue.setQtyForReturn(prevQty - Math.abs(qty));
                        issue.setValue("qtyreturned", issue.getDouble("qtyreturned") - (prevQty - Math.abs(qty)), MboValue.NOACCESSCHECK);
                    }
                    // A return with no unit cost, or a zero one, takes the issue's unit cost.
                    if(muse.isNull("unitcost") || muse.getDouble("unitcost") == 0.0D)
                        muse.setValue("unitcost", issue.getDouble("unitcost"), 11L);
                }
                // For example a return of -3 is stored as 3, and with unit cost 2 the linecost is
                // -6.
                if(qty < 0.0D)
                {
                    qty = 0.0D - qty;
                    muse.setValue("quantity", qty, 11L);
                }
                if(!muse.isNull("unitcost"))
                    lncost = psdi.util.MXMath.multiply(qty, muse.getDouble("unitcost")) * -1D;
                if(!muse.isNull("currencyunitcost"))
                    clncost = psdi.util.MXMath.multiply(muse.getDouble("currencyunitcost"), qty) * -1D;
            }
            muse.setValue("linecost", lncost, MboValue.NOACCESSCHECK);
            muse.setValue("currencyLinecost", clncost, MboValue.NOACCESSCHECK);
        }
        if(muse.toBeAdded())
            muse.setValue("qtyrequested", Math.abs(getMboValue().getDouble()), MboValue.NOACCESSCHECK);
    }
}
