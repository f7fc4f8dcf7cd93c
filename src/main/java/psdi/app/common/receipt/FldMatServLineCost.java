package psdi.app.common.receipt;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/** The line cost of a material or service line; the invoice line's field builds on it. */
public class FldMatServLineCost extends MboValueAdapter
{
    public FldMatServLineCost(MboValue mbv) throws MXException
    {
        super(mbv);
    }

    /** The loaded cost is the line cost, as no charges are added to it here. */
    public void action() throws MXException, RemoteException
    {
        getMboValue("loadedcost").setValue(getMboValue().getDouble(), 11L);
    }
}
