package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.invoice.InvoiceRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;
import psdi.util.MXMath;

/**
 *  Invoice unit cost of a material receipt, derived from its unit cost and conversion.
 */

public class FldMatRecTransInvoiceUnitCost extends MboValueAdapter {

    //constructor
    public FldMatRecTransInvoiceUnitCost(MboValue mbv) throws MXException {
        super(mbv);
    }

    // init value
    public void initValue() throws MXException, RemoteException {

        Mbo parent = getMboValue().getMbo();
                
        // Set only when the receipt is owned by an invoice; otherwise the initial value is left as
        // it is.
        if (parent.getOwner() instanceof InvoiceRemote) {
            
            // set unit cost based on conversion            
            double unitCost = MXMath.multiply(parent.getDouble("currencyunitcost"), parent.getDouble("conversion"));
            // Example: a currency unit cost of 2.50 with conversion 12 gives an invoice unit cost
            // of 30.00.
            getMboValue().setValue(unitCost, 11L);
        }
    }

}
