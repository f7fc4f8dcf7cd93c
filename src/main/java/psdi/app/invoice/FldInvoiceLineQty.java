/*
 * Holds the invoice quantity logic. init locks the field or makes it required for service lines on
 * a PO, based on the first related PO line. action keeps quantity, unit cost and line cost
 * consistent and recalculates the line's distributions. It also sets the UI quantity, negated for
 * credit invoices.
 */
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldInvoiceLineQty extends MboValueAdapter
{
  public FldInvoiceLineQty(MboValue mboValue)
    throws MXException
  {
    super(mboValue);
  }

  public void init()
    throws MXException, RemoteException
  {
    super.init();

    // A null order quantity on the PO line makes the field read-only. Otherwise the field is
    // required, and it is also read-only when order quantity and unit cost are both zero.
    if ((!getMboValue("ponum").isNull()) && (getMboValue("service").getBoolean())) {
      MboSetRemote poLineSet = getMboValue().getMbo().getMboSet("POLINE");
      MboRemote poLine = poLineSet.getMbo(0);
      if (poLine != null)
      {
        if (((Mbo)poLine).getMboValue("orderqty").isNull()) {
          getMboValue().setReadOnly(true);
        } else {
          if ((poLine.getDouble("orderqty") == 0.0D) && (poLine.getDouble("unitcost") == 0.0D)) {
            getMboValue().setReadOnly(true);
          }
          getMboValue().setRequired(true);
        }
      }
    }
  }

  public void action()
    throws MXException, RemoteException
  {
    super.action();

    // Clearing the quantity also clears unit cost. Service lines then clear the UI quantity and
    // recalculate distributions. Other lines zero the UI line cost and return without
    // recalculating.
    if (getMboValue().isNull()) {
      if (getMboValue("service").getBoolean()) {
        getMboValue("unitcost").setValueNull(MboValue.NOACCESSCHECK);
        getMboValue("qtyforui").setValueNull(11L);
        ((InvoiceLine)getMboValue().getMbo()).recalcDistribution();

        return;
      } else {
        getMboValue("unitcost").setValueNull(MboValue.NOACCESSCHECK);
        getMboValue("linecostforui").setValue(0.0D, MboValue.NOACCESSCHECK);

        return;
      }
    }
    double quantity = getMboValue().getDouble();
    if ((!getMboValue().isNull()) && (!getMboValue("unitcost").isNull())) {
      double unitCost = getMboValue("unitcost").getDouble();
      // Example: unit cost 12.5 and quantity 4 give line cost 50.
      getMboValue("linecost").setValue(MXMath.multiply(unitCost, quantity), MboValue.NOACCESSCHECK);
      getMboValue("unitcost").setValue(unitCost, 11L);
    }
    else if ((quantity != 0.0D) && (getMboValue("unitcost").isNull()) && (!getMboValue("linecost").isNull()))
    {
      // With no unit cost but a line cost present, unit cost is derived instead: line cost 50 over
      // quantity 4 gives 12.5. A zero quantity skips this division.
      getMboValue("unitcost").setValue(MXMath.divide(getMboValue("linecost").getDouble(), quantity), MboValue.NOACCESSCHECK);
    }

    ((InvoiceLine)getMboValue().getMbo()).recalcDistribution();

    Invoice invoice = (Invoice)getMboValue().getMbo().getOwner();
    MboRemote line = getMboValue().getMbo();
    if (invoice.isCreditInvoice())
      line.setValue("qtyforui", quantity * -1.0D, 11L);
    else
      line.setValue("qtyforui", quantity, 11L);
  }
}
