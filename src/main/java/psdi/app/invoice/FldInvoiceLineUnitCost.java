/*
 * Holds the invoice line unit cost logic. init locks the field when the first PO line has zero
 * order quantity and zero unit cost. action fills in line cost, or failing that invoice quantity,
 * from the unit cost. It then copies the unit cost onto every cost distribution not marked for
 * deletion.
 */
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldInvoiceLineUnitCost extends MboValueAdapter
{
  public FldInvoiceLineUnitCost(MboValue mboValue)
    throws MXException
  {
    super(mboValue);
  }

  public void init()
    throws MXException, RemoteException
  {
    super.init();

    if (!getMboValue("ponum").isNull()) {
      MboSetRemote poLineSet = getMboValue().getMbo().getMboSet("POLINE");
      MboRemote poLine = poLineSet.getMbo(0);
      if ((poLine != null) && 
        (poLine.getDouble("orderqty") == 0.0D) && (poLine.getDouble("unitcost") == 0.0D))
      {
        getMboValue().setReadOnly(true);
      }
    }
  }

  public void action()
    throws MXException, RemoteException
  {
    super.action();

    double unitCost = getMboValue().getDouble();
    if ((!getMboValue().isNull()) && (!getMboValue("invoiceqty").isNull())) {
      double invoiceQty = getMboValue("invoiceqty").getDouble();
      // Example: unit cost 5 and invoice quantity 4 give line cost 20.
      getMboValue("linecost").setValue(MXMath.multiply(unitCost, invoiceQty), MboValue.NOACCESSCHECK);
      getMboValue().setValue(unitCost, 11L);
    }
    else if ((unitCost != 0.0D) && (getMboValue("invoiceqty").isNull()) && (!getMboValue("linecost").isNull()))
    {
      // Example: unit cost 5, no quantity and line cost 20 give invoice quantity 4. A zero unit
      // cost skips the division.
      getMboValue("invoiceqty").setValue(MXMath.divide(getMboValue("linecost").getDouble(), unitCost), MboValue.NOACCESSCHECK);
    }

    MboSetRemote costSet = getMboValue().getMbo().getMboSet("INVOICECOST");
    for (int i = 0; ; i++) {
      MboRemote cost = costSet.getMbo(i);
      if (cost == null)
        break;
      if (!cost.toBeDeleted()) {
        // A cleared unit cost is cleared on each distribution too, instead of being copied as a
        // number.
        if (getMboValue().isNull())
          cost.setValueNull("unitcost", 11L);
        else
          cost.setValue("unitcost", unitCost, MboValue.NOACCESSCHECK);
      }
    }
  }
}
