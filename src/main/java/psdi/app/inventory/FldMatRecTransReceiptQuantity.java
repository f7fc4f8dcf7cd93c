/*
 * Keeps a material receipt's receiptquantity and its base-unit quantity in step through the
 * conversion factor, and checks the entered amount as a receipt or a return. initValue derives the
 * receipt amount when an existing record is loaded, and action writes the base quantity back after
 * each change. validate runs between them. It first sets issuetype from the sign of the amount,
 * and then rejects negative receipts that a PO integration forbids and courier or labor moves
 * above the held amount. For returns it totals the receipts and returns of the same PO line in the
 * record's own set, and copies the referenced receipt's costs, prorated to the returned amount.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldMatRecTransReceiptQuantity extends psdi.mbo.MboValueAdapter
{

    public FldMatRecTransReceiptQuantity(psdi.mbo.MboValue mbov)
        throws MXException
    {
        super(mbov);
    }

    public void initValue()
        throws MXException, RemoteException
    {
        MboRemote mbo = getMboValue().getMbo();
        // New records and a zero conversion are skipped, so there is no division by zero. For
        // example quantity 12 with conversion 4 gives receiptquantity 3.
        if(mbo.toBeAdded() || mbo.getDouble("conversion") == 0.0D)
        {
            return;
        } else
        {
            mbo.setValue("receiptquantity", mbo.getDouble("quantity") / mbo.getDouble("conversion"), 11L);
            return;
        }
    }

    public void validate()
        throws MXException, RemoteException
    {
        // An empty amount leaves issuetype, the costs and the totals untouched.
        if(getMboValue().isNull())
            return;
        MatRecTrans matrectrans = (MatRecTrans)getMboValue().getMbo();
        psdi.app.po.PORemote poremote = matrectrans.getPO();
        psdi.app.po.POLineRemote polineremote = matrectrans.getPOLine();
        double qty = getMboValue().getDouble();
        // This applies only to records that are not transfers, miscellaneous receipts or invoices.
        // A modified positive amount, or a negative amount on a PO line with a negative order
        // quantity, becomes RECEIPT, and any other negative amount becomes RETURN. So -5 with
        // orderqty -10 stays a receipt, while -5 with orderqty 10 becomes a return.
        if(!matrectrans.isTransfer() && !matrectrans.isMisclReceipt() && !matrectrans.getTranslator().toInternalString("ISSUETYP", matrectrans.getString("issuetype")).equals("INVOICE"))
            if(getMboValue().isModified() && qty > 0.0D || qty < 0.0D && polineremote != null && polineremote.getDouble("orderqty") < 0.0D)
                matrectrans.setValue("issuetype", "!RECEIPT!", 11L);
            else
            if(qty < 0.0D)
                matrectrans.setValue("issuetype", "!RETURN!", 11L);
        // A negative receipt is refused when useIntegration reports that the PO uses "RCR".
        if(poremote != null && matrectrans.isReceipt() && qty < 0.0D && matrectrans.useIntegration((Mbo)poremote, "RCR"))
            throw new MXApplicationException("inventory", "mxcollabRCR");
        MboRemote transientMatRec = matrectrans.getCourierLaborTransientMatRec();
        // A courier or labor move may not take more than the qtyheld of the transient record. The
        // error names the from-location, item, held amount, PO and PO line.
        if(transientMatRec != null && poremote != null && matrectrans.isFromCourierOrLabor() && qty > transientMatRec.getDouble("qtyheld"))
        {
            Object params[] = {
                matrectrans.getString("fromstoreloc"), matrectrans.getString("itemnum"), transientMatRec.getString("qtyheld"), matrectrans.getString("ponum"), matrectrans.getString("polinenum")
            };
            throw new MXApplicationException("inventory", "cannotTransferMoreThanHeld", params);
        }
        MboSetRemote transSet = matrectrans.getThisMboSet();
        String poLineNum = matrectrans.getString("polinenum");
        double receivedQty = 0.0D;
        double returnedQty = 0.0D;
        // issuetype is read again here, so the check sees any value set a few lines above.
        String issueType = matrectrans.getTranslator().toInternalString("ISSUETYP", matrectrans.getString("issuetype"));
        double rejectedQty = 0.0D;
        double approvedQty = 0.0D;
        // When the PO line needs inspection, only receipts in internal status APPR count toward
        // the approved total used in the final check.
        boolean inspectionRequired = polineremote != null && polineremote.isInspectionRequired();
        // A return has to be entered as a negative amount.
        if(qty > 0.0D && issueType.equals("RETURN"))
            throw new MXApplicationException("inventory", "ReturnMustBeLessZero");
        // The totals run for returns and for negative amounts on a positive order. Records without
        // a PO line number skip the whole check.
        if(issueType.equals("RETURN") || qty < 0.0D && polineremote != null && polineremote.getDouble("orderqty") > 0.0D)
            if(!poLineNum.equals(""))
            {
                // Walks the set by index until getMbo returns null, counting only records on the
                // same PO line number.
                int i = 0;
                // Total the receipts and returns of this PO line and take the costs of the referenced receipt
                do
                {
                    MboRemote trans = transSet.getMbo(i);
                    if(trans == null)
                        break;
                    if(trans.getString("polinenum").equals(poLineNum))
                    {
                        String transIssueType = ((MatRecTrans)trans).getTranslator().toInternalString("ISSUETYP", trans.getString("issuetype"));
                        if(transIssueType.equals("RECEIPT"))
                        {
                            // Receipt amounts are added to receivedQty. The first receipt with a
                            // nonzero id becomes receiptref if none is set yet.
                            receivedQty += trans.getDouble("receiptquantity");
                            if(!trans.isNull("matrectransid") && trans.getLong("matrectransid") != 0L)
                            {
                                long transId = trans.getLong("matrectransid");
                                if(transId != 0L && matrectrans.isNull("receiptref"))
                                    matrectrans.setValue("receiptref", transId);
                            }
                            if(inspectionRequired && ((MatRecTrans)trans).getTranslator().toInternalString("RECEIPTSTATUS", trans.getString("status")).equalsIgnoreCase("APPR"))
                            {
                                rejectedQty += trans.getDouble("rejectqty");
                                approvedQty += trans.getDouble("receiptquantity");
                            }
                        }
                        if(transIssueType.equals("RETURN"))
                            returnedQty += trans.getDouble("receiptquantity");
                        // The receipt whose id matches receiptref (compared as strings, ignoring
                        // case) supplies the exchange rate and unit costs.
                        if(matrectrans.getString("receiptref").equalsIgnoreCase(trans.getString("matrectransid")))
                        {
                            matrectrans.setValue("exchangerate", trans.getDouble("exchangerate"), MboValue.NOACCESSCHECK);
                            matrectrans.setValue("unitcost", trans.getDouble("unitcost"), MboValue.NOACCESSCHECK);
                            matrectrans.setValue("pounitcost", trans.getDouble("pounitcost"), MboValue.NOACCESSCHECK);
                            matrectrans.setValue("currencyunitcost", trans.getDouble("currencyunitcost"), MboValue.NOACCESSCHECK);
                            try
                            {
                                // The returned amount is turned into base units by the conversion
                                // when the conversion is positive. Each cost is then scaled as
                                // cost × returnQty / receipt quantity. For example a return of -2
                                // with conversion 5 gives -10, so a linecost of 100 on a receipt
                                // of 20 gives -50.
                                double returnQty = qty;
                                double receiptQty = trans.getDouble("quantity");
                                double conversion = matrectrans.getDouble("conversion");
                                if(conversion > 0.0D)
                                    returnQty = psdi.util.MXMath.multiply(returnQty, conversion);
                                matrectrans.setValue("linecost", psdi.util.MXMath.divide(psdi.util.MXMath.multiply(trans.getDouble("linecost"), returnQty), receiptQty), 11L);
                                matrectrans.setValue("unitcost", trans.getDouble("unitcost"), 11L);
                                matrectrans.setValue("currencylinecost", psdi.util.MXMath.divide(psdi.util.MXMath.multiply(trans.getDouble("currencylinecost"), returnQty), receiptQty), 11L);
                                matrectrans.setValue("loadedcost", psdi.util.MXMath.divide(psdi.util.MXMath.multiply(trans.getDouble("loadedcost"), returnQty), receiptQty), 11L);
                                matrectrans.setValue("proratecost", psdi.util.MXMath.divide(psdi.util.MXMath.multiply(trans.getDouble("proratecost"), returnQty), receiptQty), 11L);
                                matrectrans.setValue("tax1", psdi.util.MXMath.divide(psdi.util.MXMath.multiply(trans.getDouble("tax1"), returnQty), receiptQty), 11L);
                                matrectrans.setValue("tax2", psdi.util.MXMath.divide(psdi.util.MXMath.multiply(trans.getDouble("tax2"), returnQty), receiptQty), 11L);
                                matrectrans.setValue("tax3", psdi.util.MXMath.divide(psdi.util.MXMath.multiply(trans.getDouble("tax3"), returnQty), receiptQty), 11L);
                                matrectrans.setValue("tax4", psdi.util.MXMath.divide(psdi.util.MXMath.multiply(trans.getDouble("tax4"), returnQty), receiptQty), 11L);
                                matrectrans.setValue("tax5", psdi.util.MXMath.divide(psdi.util.MXMath.multiply(trans.getDouble("tax5"), returnQty), receiptQty), 11L);
                            }
                            catch(Exception e) { }
                        }
                    }
                    i++;
                } while(true);
                // Returns are stored as negatives, so on a positive order the total is flipped
                // before it is compared. Received 10 with returns of -4 gives 4 and passes, while
                // returns of -12 give 12 and fail.
                if(polineremote != null && polineremote.getDouble("orderqty") > 0.0D)
                    returnedQty *= -1D;
                if(returnedQty > receivedQty)
                    throw new MXApplicationException("inventory", "returnMoreThanReceipt");
                // With inspection required, the returns also may not go over the approved
                // receipts.
                if(inspectionRequired && returnedQty > approvedQty)
                    throw new MXApplicationException("inventory", "returnMoreThanReceipt");
            }
    }

    public void action()
        throws MXException, RemoteException
    {
        double qty = getMboValue().getDouble();
        MatRecTrans matrectrans = (MatRecTrans)getMboValue().getMbo();
        double conversion = matrectrans.getDouble("conversion");
        // This reverses initValue: receiptquantity 3 with conversion 4 stores quantity 12. A zero
        // conversion copies the amount unchanged.
        if(conversion == 0.0D)
            matrectrans.setValue("quantity", qty, MboValue.NOACCESSCHECK);
        else
            matrectrans.setValue("quantity", qty * conversion, MboValue.NOACCESSCHECK);
    }
}
