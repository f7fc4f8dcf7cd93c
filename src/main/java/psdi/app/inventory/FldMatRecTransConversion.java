/*
 * When the conversion factor of a receipt line changes, recomputes quantity from receiptquantity,
 * and also recomputes currencyorderunitcost when a real conversion applies.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldMatRecTransConversion extends MboValueAdapter {

    public FldMatRecTransConversion(MboValue mbv) throws psdi.util.MXException, java.rmi.RemoteException {
        super(mbv);
    }

    public void action() throws MXException, RemoteException {
        double dQuantity;

        double conversion = getMboValue().getDouble();
        MboRemote parent = getMboValue().getMbo();

        double dReceipt = parent.getDouble("receiptquantity");

        // Both 0 and 1 mean no conversion: quantity equals receiptquantity and
        // currencyorderunitcost is left alone. With conversion 12 and receiptquantity 2, quantity
        // becomes 24, and a currencyUnitCost of 6 gives an order-unit cost of 0.5.
        if ((conversion == 0.0) || (conversion == 1.0))
        {
            parent.setValue("quantity", dReceipt, MboValue.NOACCESSCHECK);
        }
        else
        {
            dQuantity = dReceipt * conversion;
            parent.setValue("quantity", dQuantity, MboValue.NOACCESSCHECK);
            parent.setValue("currencyorderunitcost", MXMath.divide(parent.getDouble("currencyUnitCost"),conversion), 11L);
        }

    }

}
