/*
 * When the PO line number of a material receipt or transfer is set, first clears batch-created
 * child receipts. It then fetches the matching PO line and PO, rejects service lines, and rejects
 * rotating items on internal POs under a non-location owner. Costs come from the PO unit cost,
 * exchange rate and conversion. When TRANSFERPOCOST is false on an internal PO with a from
 * storeroom, they come instead from the from-storeroom's default issue cost, which getInventory
 * supplies. The item number is set while a bulletin-board entry is posted, and the remaining PO
 * line fields and read-only flags follow.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.location.LocationRemote;
import psdi.app.po.FldPOLineNum;
import psdi.app.po.POLineRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

/**
 * PO line number of a material receipt; copies the PO line details onto the receipt.
 */
public class FldMatRecTransPoLineNum extends FldPOLineNum {

    public FldMatRecTransPoLineNum(MboValue mbv) throws MXException, java.rmi.RemoteException {
        super(mbv);
    }

    public void action() throws MXException, RemoteException {
        MboRemote po = null;
        POLineRemote poLine = null;

        double cost = 0;

        MatRecTrans transRef = (MatRecTrans) getMboValue().getMbo();

        //clear out the batch created receipts
        transRef.deleteChildReceipts();

        // Child receipts are deleted before this null check, so blanking the PO line number also
        // removes them.
        if (getMboValue().isNull()) {
            return;
        }

        poLine = transRef.getPOLine();
        // The cached PO line may belong to an earlier line number. Refetching when the numbers
        // differ makes every value copied below come from the newly entered line.
        if (!poLine.getString("polinenum").equals(getMboValue().getString())) {
            poLine = transRef.refetchPOLine(); // go in and get the correct one
        }

        po = transRef.getPO();

        //only material lines can be received here
        if (poLine.getBoolean("service")) {
            throw new MXApplicationException("inventory", "receiveOnlyMaterial");
        }

        //get the owner for this element so to tell if attached to a location
        MboRemote owner = transRef.getOwner();
        // The rotating-item check runs only on internal POs whose transaction has an owner that is
        // not a location. It is skipped with no owner, with a location owner, or when the PO line
        // has no item number.
        if (po.getBoolean("internal")) {
            if ((owner != null) && !(owner instanceof LocationRemote)) {
                //rotating items cannot be received on an internal PO
                String itemnumRef = poLine.getString("itemnum"); //check if non empty

                if (!itemnumRef.equals("")) {
                    MboRemote item = poLine.getMboSet("ITEM").getMbo(0);
                    if (item.getBoolean("rotating")) {
                        throw new MXApplicationException("inventory", "noRotatingOnInternal");
                    }
                }
            }
        }
        // The issue type is translated through the ISSUETYP domain, so the comparisons below see
        // the internal value whatever external value was chosen.
        String issueType = transRef.getTranslator().toInternalString("ISSUETYP", transRef.getString("issuetype"));
        // Child material/service lines are created only when a PO number is present and the type
        // is RECEIPT or TRANSFER.
        if (!transRef.getString("ponum").equalsIgnoreCase("")) {
            if (issueType.equalsIgnoreCase("RECEIPT") || issueType.equalsIgnoreCase("TRANSFER")) {
                transRef.createChildMatServLines();
            }   
        }  
    
        //set the  conversion from PO onto your line
        double conversion = poLine.getDouble("conversion");
        // A zero PO line conversion is stored as 1, so the divisions by conversion below never use
        // 0.
        if (conversion == 0.0) {
            conversion = 1.0;
        }
        transRef.setValue("conversion", conversion,
            MboValue.NOACCESSCHECK);
        transRef.receiptDetails();
        
        //** Only do the following handling if it's a transfer.
        if (  issueType.equalsIgnoreCase("TRANSFER") ) {
            // look up the reservation for this PO line
            if (( getMboValue("requestnum").isNull() ) ) {
                // For transfers without a request number, the reservation is looked up by the PO
                // number and line number bound from the transaction.
                transRef.getInvReserve("ponum=:ponum and polinenum=:polinenum");
            }
        }

        //set issue based on polinenumber
        transRef.setValue("issue", poLine.getBoolean("issue"), MboValue.NOACCESSCHECK);
        transRef.setValue("category", poLine.getString("category"), 11L);
        //make category read-only
        transRef.setFieldFlag("category", MboValue.READONLY, true);

        //store po unit cost
        cost = poLine.getDouble("unitcost");
        transRef.setValue("pounitcost", cost, 11L);

        // TRANSFERPOCOST decides whether the PO cost or the inventory issue cost is used; defaults to true
        boolean transferPoCost = true;

        // If reading TRANSFERPOCOST throws, the default of true stands and PO cost is used.
        try {
            transferPoCost = transRef.getMboServer().getMaxVar().getBoolean("TRANSFERPOCOST", transRef.getUserInfo());
        } catch (Exception ex) {
            //ignore
        }
        // unit cost converted with the exchange rate
        double currencyUnitCost = MXMath.multiply(transRef.getDouble("currencyunitcost"), transRef.getDouble("exchangerate"));

        //default the unit cost if none was entered
        if (currencyUnitCost == 0.00 && transRef.isNull("currencyunitcost")) {

            //use the PO line cost, or the issue cost of the from storeroom for internal POs
            if (transferPoCost || !po.getBoolean("internal") || transRef.isNull("fromstoreloc")) {
                // Example: PO unitcost 20, exchange rate 2 and conversion 4 give (20 × 2) / 4 =
                // 10. Dividing by the exchange rate again then stores a currencyunitcost of 5.
                currencyUnitCost = MXMath.divide(MXMath.multiply(poLine.getDouble("unitcost"), transRef.getDouble("exchangerate")), transRef.getDouble("conversion"));
            } else {
                // This path is taken only when TRANSFERPOCOST is false, the PO is internal and a
                // from storeroom is set. getInventory throws invbalNotInInventory when no balance
                // row matches.
                Inventory inv = getInventory(poLine.getString("itemnum"), transRef.getString("fromstoreloc"));

                if (inv != null) {
                    // The issue cost is taken as is, with no division by conversion as on the
                    // PO-cost path.
                    currencyUnitCost = inv.getDefaultIssueCost();
                }
            }
            transRef.setValue("currencyunitcost", MXMath.divide(currencyUnitCost, transRef.getDouble("exchangerate")), MboValue.NOACCESSCHECK);
        }

        // a line that does not belong to another line carries the costs
        if (transRef.getString("belongsto").equals("")) {
            // Only lines with an empty belongsto carry costs. Their rejected quantity resets to 0,
            // and unitcost takes the derived cost before linecost uses it.
            transRef.setValue("rejectqty", 0.0, MboValue.NOACCESSCHECK);
            transRef.setValue("unitcost", currencyUnitCost, MboValue.NOACCESSCHECK);

            if (transferPoCost == true) {
                // With PO costing, currencyunitcost becomes the PO unit cost per received unit,
                // e.g. cost 24 with conversion 12 gives 2. actualcost becomes the PO unit cost at
                // the exchange rate.
                transRef.setValue("currencyunitcost", MXMath.divide(cost, conversion), MboValue.NOACCESSCHECK);
                transRef.setValue("actualcost", MXMath.multiply(poLine.getDouble("unitcost"), transRef.getDouble("exchangerate")), MboValue.NOACCESSCHECK);
            } else {
                // Without PO costing, actualcost scales the per-unit cost back up by the
                // conversion, e.g. 3 × 12 = 36.
                transRef.setValue("actualcost", MXMath.multiply(currencyUnitCost, transRef.getDouble("conversion")), MboValue.NOACCESSCHECK);
            }

            // linecost is unitcost × receiptquantity × conversion, so unitcost 2, quantity 5 and
            // conversion 12 give 120. unitcost is then set again with the 11L flags.
            transRef.setValue("linecost", MXMath.multiply(MXMath.multiply(transRef.getDouble("unitcost"), transRef.getDouble("receiptquantity")), conversion), MboValue.NOACCESSCHECK);
            transRef.setValue("unitcost", currencyUnitCost, 11L);
        } else //if belongs to a line set the actual cost to zero
        {
            transRef.setValue("actualcost", 0.0, MboValue.NOACCESSCHECK);
        }

        // The ten PO line pl fields are copied one-to-one into it1 to it10.
        transRef.setValue("it1", poLine.getString("pl1"), MboValue.NOACCESSCHECK);
        transRef.setValue("it2", poLine.getString("pl2"), MboValue.NOACCESSCHECK);
        transRef.setValue("it3", poLine.getString("pl3"), MboValue.NOACCESSCHECK);
        transRef.setValue("it4", poLine.getString("pl4"), MboValue.NOACCESSCHECK);
        transRef.setValue("it5", poLine.getString("pl5"), MboValue.NOACCESSCHECK);
        transRef.setValue("it6", poLine.getString("pl6"), MboValue.NOACCESSCHECK);
        transRef.setValue("it7", poLine.getString("pl7"), MboValue.NOACCESSCHECK);
        transRef.setValue("it8", poLine.getString("pl8"), MboValue.NOACCESSCHECK);
        transRef.setValue("it9", poLine.getString("pl9"), MboValue.NOACCESSCHECK);
        transRef.setValue("it10", poLine.getString("pl10"), MboValue.NOACCESSCHECK);

        try {
            // The bulletin-board entry exists only while itemnum is being set. It is removed in
            // finally, so it is cleared even when that call throws.
            MXServer.getBulletinBoard().post("receipt.PERFORMPARTOFVALIDATE", transRef.getUserInfo());
            transRef.setValue("itemnum", poLine.getString("itemnum"), 11L);
        } finally {
            MXServer.getBulletinBoard().remove("receipt.PERFORMPARTOFVALIDATE", transRef.getUserInfo());
        }

        // itin1 to itin3 take plin1 to plin3, and itin4 to itin7 take plin6 to plin9. plin4 and
        // plin5 are not copied.
        transRef.setValue("itin1", poLine.getString("plin1"), MboValue.NOACCESSCHECK);
        transRef.setValue("itin2", poLine.getString("plin2"), MboValue.NOACCESSCHECK);
        transRef.setValue("itin3", poLine.getString("plin3"), MboValue.NOACCESSCHECK);
        transRef.setValue("itin4", poLine.getString("plin6"), MboValue.NOACCESSCHECK);
        transRef.setValue("itin5", poLine.getString("plin7"), MboValue.NOACCESSCHECK);
        transRef.setValue("itin6", poLine.getString("plin8"), MboValue.NOACCESSCHECK);
        transRef.setValue("itin7", poLine.getString("plin9"), MboValue.NOACCESSCHECK);
        transRef.setValue("manufacturer", poLine.getString("manufacturer"), MboValue.NOACCESSCHECK);
        transRef.setValue("modelnum", poLine.getString("modelnum"), MboValue.NOACCESSCHECK);

        //if po line prorate cost is lt 0 than it is prorated
        boolean prorated = false;

        // A negative proratecost marks the line as prorated; zero or a positive value leaves
        // prorated false.
        if (poLine.getDouble("proratecost") < 0) {
            prorated = true;
        }
        transRef.setValue("prorated", prorated, MboValue.NOACCESSCHECK);
        transRef.setValue("receivedunit", poLine.getString("orderunit"), 11L);
        transRef.setValue("remark", poLine.getString("remark"), MboValue.NOACCESSCHECK);
        transRef.setValue("requestedby", poLine.getString("requestedby"), MboValue.NOACCESSCHECK);

        // update accounts
        // add code for store locations
        if (!poLine.getString("storeloc").equals("")) {
            // The storeroom and debit account are copied only when the PO line names a storeroom.
            // An empty PO debit account nulls the transaction's account rather than keeping an
            // earlier value.
            transRef.setValue("tostoreloc", poLine.getString("storeloc"), MboValue.NOACCESSCHECK);

            if (poLine.getString("gldebitacct").equals("")) {
                transRef.setValueNull("gldebitacct", MboValue.NOACCESSCHECK);
            } else {
                transRef.setValue("gldebitacct", poLine.getString("gldebitacct"), MboValue.NOACCESSCHECK);
            }

        }

        // Non-transfer lines lock the destination storeroom and equipment. Work order, task and
        // location are locked on every line.
        if (!transRef.isTransfer()) {
            transRef.setFieldFlag("tostoreloc", MboValue.READONLY,
                true);
            transRef.setFieldFlag("eqnum", MboValue.READONLY, true);
        }

        transRef.setFieldFlag("wonum", MboValue.READONLY, true);
        transRef.setFieldFlag("taskid", MboValue.READONLY, true);
        transRef.setFieldFlag("location", MboValue.READONLY, true);

        //lines needing inspection start as waiting for approval
        if (poLine.isInspectionRequired()) {
            // Lines requiring inspection get the default external value of the internal
            // RECEIPTSTATUS value WAPPR.
            transRef.setValue("status", getTranslator().toExternalDefaultValue("RECEIPTSTATUS", "WAPPR"),
                MboValue.NOACCESSCHECK);
        }
        // polinecost is pounitcost × receiptquantity with no conversion, e.g. 24 × 5 = 120.
        transRef.setValue("polinecost", MXMath.multiply(transRef.getDouble("pounitcost"), transRef.getDouble("receiptquantity")), 11L);
    }
    
    /**
     * Binds the item and storeroom into a where clause and opens a fresh Inventory set for the
     * user. The first row is returned after the set is closed, and no matching row raises
     * invbalNotInInventory.
     */
    private Inventory getInventory(String itemnum, String location) throws MXException, RemoteException {
        UserInfo userInfo = getMboSet().getUserInfo();
        SqlFormat sqf = new SqlFormat(userInfo, "itemnum = :1 and location = :2");

        sqf.setObject(1, "Inventory", "itemnum", itemnum);
        sqf.setObject(2, "Inventory", "location", location);

        MboSetRemote set = getMboValue().getMbo().getMboServer().getMboSet("Inventory", userInfo);
        set.setWhere(sqf.format());
        if (set != null) {
            if (!set.isEmpty()) {
                set.reset();
                Inventory inventory = (Inventory) set.getMbo(0);
                set.close();
                return inventory;
            } 
            set.close();
        }
        throw new MXApplicationException("inventory", "invbalNotInInventory");
    }

}
