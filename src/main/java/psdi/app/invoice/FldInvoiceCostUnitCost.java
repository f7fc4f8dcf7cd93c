/*
 * Holds the unit cost logic for an invoice cost record. action sets lineCost to unit cost times
 * quantity when both are present. When quantity and unit cost both read as zero, the unit cost is
 * locked as read-only.
 */
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldInvoiceCostUnitCost extends MboValueAdapter
{
  public FldInvoiceCostUnitCost(MboValue mboValue)
    throws MXException
  {
    super(mboValue);
  }

  public void action()
    throws MXException, RemoteException
  {
    super.action();
    if ((!getMboValue("quantity").isNull()) && (!getMboValue().isNull())) {
      // Example: unit cost 3 and quantity 5 give lineCost 15.
      getMboValue("lineCost").setValue(MXMath.multiply(getMboValue().getDouble(), getMboValue("quantity").getDouble()), MboValue.NOACCESSCHECK);
    }

    if ((getMboValue("quantity").getDouble() == 0.0D) && (getMboValue().getDouble() == 0.0D))
      getMboValue().setReadOnly(true);
  }
}
