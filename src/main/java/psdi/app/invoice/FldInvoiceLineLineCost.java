/*
 * Holds the line cost logic for an invoice line. After the inherited handling, action derives the
 * unit cost and spreads the line cost over the line's cost distributions by percentage. It then
 * refreshes the invoice pre-tax and line totals and the negated UI fields used for credit
 * invoices. For a line that is not new, it records a user-matched receipt and clears the line's
 * matches. Each bulletin-board post is removed in a finally block, so it does not outlast the call
 * it wraps.
 */
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.app.common.receipt.FldMatServLineCost;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXMath;

public class FldInvoiceLineLineCost extends FldMatServLineCost
{
  public FldInvoiceLineLineCost(MboValue mboValue)
    throws MXException
  {
    super(mboValue);
  }

  public void init()
    throws MXException, RemoteException
  {
    super.init();
  }

  public void action()
    throws MXException, RemoteException
  {
    MXServer.getBulletinBoard().post("Invoice.NOOPSYSCODE");
    try
    {
      super.action();
    } finally {
      MXServer.getBulletinBoard().remove("Invoice.NOOPSYSCODE");
    }

    MboRemote owner = getMboValue().getMbo().getOwner();

    double invoiceQty = getMboValue("InvoiceQty").getDouble();
    if (invoiceQty != 0.0D) {
      // Example: line cost 100 with invoice quantity 4 gives unit cost 25. A zero quantity leaves
      // unit cost unchanged and avoids dividing by zero.
      getMboValue("unitcost").setValue(MXMath.divide(getMboValue().getDouble(), invoiceQty), 11L);
    }

    Invoice invoice = (Invoice)owner;
    invoice.setExchangeRateLineCost2();

    MboSetRemote costSet = getMboValue().getMbo().getMboSet("INVOICECOST");
    double costTotal = 0.0D;
    double costTotalBeforeLast = 0.0D;
    MboRemote lastCost = null;
    // The line cost is reparsed from its formatted string in the user's locale, so the
    // distributions start from the value as formatted rather than the raw double.
    double lineCost = MXFormat.stringToDouble(getMboValue().getMbo().getString("linecost"), getMboValue().getMbo().getUserInfo().getLocale());

    MboRemote cost;
    for (int j = 0; (cost = costSet.getMbo(j)) != null; j++) {
      if (!cost.toBeDeleted())
      {
        // Each distribution gets its percentage share of the line cost; for example, 40 percent of
        // 250 gives 100.
        double distributedCost = MXMath.multiply(lineCost, MXMath.divide(cost.getDouble("percentage"), 100.0D));
        cost.setValue("linecost", distributedCost, 11L);
        cost.setValue("linecostforui", distributedCost, 11L);
        double formattedCost = MXFormat.stringToDouble(cost.getString("linecost"), cost.getUserInfo().getLocale());
        // costTotalBeforeLast trails costTotal by one entry, so after the loop it holds the sum of
        // every live distribution except the last.
        costTotalBeforeLast = costTotal;
        costTotal += formattedCost;
        lastCost = cost;

        if (invoice.isCreditInvoice())
          cost.setValue("linecostforui", formattedCost * -1.0D, 11L);

        if (!getMboValue("unitcost").isNull())
          cost.setValue("unitcost", getMboValue("unitcost").getDouble(), 11L);
      }
    }
    // The last distribution takes the remainder so the costs add up to the line cost
    if (lastCost != null) {
      // Example: 100 split 33.33, 33.33 and 33.34 percent; the first two sum to 66.66, so the last
      // gets 100 - 66.66 = 33.34.
      double remainder = MXMath.subtract(lineCost, costTotalBeforeLast);

      lastCost.setValue("linecost", remainder, 11L);

      if (invoice.isCreditInvoice())
        lastCost.setValue("linecostforui", remainder * -1.0D, 11L);
      else
        lastCost.setValue("linecostforui", remainder, 11L);
    }

    if (!invoice.isSyscodeSet(2L)) {
      double preTaxTotal = 0.0D;

      // The set flag is raised only around the sum and cleared straight after.
      getMboValue().getMbo().getThisMboSet().setFlag(512L, true);

      preTaxTotal = getMboValue().getMbo().getThisMboSet().sum("linecost");
      getMboValue().getMbo().getThisMboSet().setFlag(512L, false);

      MXServer.getBulletinBoard().post("Invoice.NOOPSYSCODE");
      try
      {
        owner.setValue("pretaxtotal", preTaxTotal, MboValue.NOACCESSCHECK);
        if (invoice.isCreditInvoice())
          owner.setValue("pretaxtotalforui", preTaxTotal * -1.0D, 11L);
        else
          owner.setValue("pretaxtotalforui", preTaxTotal, 11L);
      }
      finally {
        MXServer.getBulletinBoard().remove("Invoice.NOOPSYSCODE");
      }

    }

    MboRemote line = getMboValue().getMbo();
    if (invoice.isCreditInvoice()) {
      // Credit invoices show costs negated, so a line cost of 80 displays as -80.
      line.setValue("linecostforui", line.getDouble("linecost") * -1.0D, 11L);

      line.setValue("loadedcostforui", line.getDouble("loadedcost") * -1.0D, 11L);
    } else {
      line.setValue("linecostforui", line.getDouble("linecost"), 11L);

      line.setValue("loadedcostforui", line.getDouble("loadedcost"), 11L);
    }

    MboSetRemote lineSet = owner.getMboSet("INVOICELINE");
    double otherLinesTotal = 0.0D;
    for (int i = 0; ; i++) {
      MboRemote otherLine = lineSet.getMbo(i);
      if (otherLine == null) {
        break;
      }
      if (otherLine.toBeDeleted()) {
        continue;
      }
      // Lines marked for deletion and the current line are left out of the loop; the current
      // line's cost is added once after it.
      if (!line.getString("invoicelinenum").equals(otherLine.getString("invoicelinenum")))
      {
        otherLinesTotal += otherLine.getDouble("linecost"); }
    }
    owner.setValue("lineTotal", otherLinesTotal + line.getDouble("linecost"), MboValue.NOACCESSCHECK);

    // Only for a line that is not new: the first match that is user-matched and not being deleted
    // copies its receipt id onto the line. That is matrectransid when present, otherwise
    // servrectransid. Every match is then deleted.
    if (!line.toBeAdded()) {
      MboSetRemote matchSet = (InvoiceMatchSetRemote)line.getMboSet("INVOICEMATCH");

      for (int i = 0; ; i++) {
        MboRemote match = matchSet.getMbo(i);
        if (match == null)
          break;
        if ((!match.getBoolean("userMatched")) || (match.toBeDeleted()))
        {
          continue;
        }
        if (match.isNull("matrectransid"))
          line.setValue("servrectransid", match.getString("servrectransid"));
        else {
          line.setValue("matrectransid", match.getString("matrectransid"));
        }

        break;
      }

      matchSet.deleteAll(MboValue.NOACCESSCHECK);
      return;
    }
  }
}
