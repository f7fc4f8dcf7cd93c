/*
 * Validates the purchase order line on a labor transaction and supplies its choice list. A line
 * returned by validatePOLineforApproval sets the transaction's pay rate from the line's unit cost
 * and its credit account from the line's debit account.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.app.po.FldPOLineNum;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldLabTransPOLineNum extends FldPOLineNum
{
    public FldLabTransPOLineNum(MboValue mbv) throws MXException, RemoteException
    {
        super(mbv);
    }

    public void validate() throws MXException, RemoteException
    {
        if (getMboValue().isNull())    return;
        super.validate();
        LabTrans ltr = (LabTrans)getMboValue().getMbo();
        MboRemote poLine = ltr.validatePOLineforApproval();
        if (poLine != null)
        {
            double unitcost = 0.0D;
            if (!poLine.isNull("unitcost")) {
                 unitcost = poLine.getDouble("unitcost");
            }

            double exchangerate = ltr.getExchangeRate();
            // A missing or zero unit cost leaves the pay rate untouched; otherwise, for example,
            // 40 at an exchange rate of 1.25 gives 50.
            if (unitcost != 0.0D) {
                ltr.setValue("payrate", MXMath.multiply(unitcost, exchangerate), MboValue.NOACCESSCHECK);
            }

            ltr.setValue("glcreditacct", poLine.getString("gldebitacct"), MboValue.NOACCESSCHECK);
        }
    }
    public MboSetRemote getList() throws MXException, RemoteException
    {
        // Without a PO number, only lines with no PO are listed. With one, the list holds service
        // lines of that PO that are not fully received and not prorated.
        if (getMboValue().getMbo().getString("ponum").equalsIgnoreCase("")) {
            return getMboValue().getMbo().getMboSet("$poline", "POLINE", "ponum is null");
        } else {
           return getMboValue().getMbo().getMboSet("$poline", "POLINE", "ponum = :ponum and service = :yes and receiptscomplete = :no and prorateservice = :no");
        }
    }
}
