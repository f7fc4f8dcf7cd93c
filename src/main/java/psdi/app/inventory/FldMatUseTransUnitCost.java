/*
 * Reprices a material use transaction when its unit cost changes. The currency unit cost is the
 * cost divided by a positive exchange rate, or the cost itself otherwise. Line costs are positive
 * for issues and negative for returns. For example cost 10, rate 2 and an issue of -3 give
 * linecost 30 and currencylinecost 15.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldMatUseTransUnitCost extends psdi.mbo.MboValueAdapter
{

    public FldMatUseTransUnitCost(psdi.mbo.MboValue mboValue)
        throws MXException
    {
        super(mboValue);
    }

    public void action()
        throws MXException, RemoteException
    {
        MatUseTrans muse = (MatUseTrans)getMboValue().getMbo();
        double lncost = 0.0D;
        double cost = getMboValue().getDouble();
        if(!muse.isNull("quantity") && !muse.isNull("issuetype"))
            if(muse.isIssue())
                lncost = cost * Math.abs(muse.getDouble("quantity"));
            else
            if(muse.isReturn())
                lncost = psdi.util.MXMath.multiply(muse.getDouble("quantity"), cost) * -1D;
        if(!muse.isNull("exchangerate") && muse.getDouble("exchangerate") > 0.0D)
            muse.setValue("currencyunitcost", psdi.util.MXMath.divide(cost, muse.getDouble("exchangerate")), 0L);
        else
            muse.setValue("currencyunitcost", cost, 0L);
        if(!muse.isNull("quantity"))
            if(muse.isIssue())
                muse.setValue("currencylinecost", psdi.util.MXMath.multiply(muse.getDouble("currencyunitcost"), Math.abs(muse.getDouble("quantity"))), MboValue.NOACCESSCHECK);
            else
            if(muse.isReturn())
                muse.setValue("currencylinecost", psdi.util.MXMath.multiply(muse.getDouble("currencyunitcost"), muse.getDouble("quantity")) * -1D, MboValue.NOACCESSCHECK);
            else
                muse.setValue("currencylinecost", psdi.util.MXMath.multiply(muse.getDouble("currencyunitcost"), muse.getDouble("quantity")), MboValue.NOACCESSCHECK);
        muse.setValue("linecost", lncost, MboValue.NOACCESSCHECK);
        getMboValue().setValue(cost, 11L);
    }
}
