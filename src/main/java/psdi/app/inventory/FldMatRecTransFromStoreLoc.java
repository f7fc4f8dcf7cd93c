package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.location.FldLocation;
import psdi.app.location.LocationRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.AppServiceRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Validates the from storeroom of a material receipt or transfer and fills in the dependent fields.<br>
 */
public class FldMatRecTransFromStoreLoc extends FldLocation {
    /**
     * action reads fromLoc and inv as they were left by the last validate of this field.
     */
    LocationRemote fromLoc = null;
    /**
     * This field is set only in initValue; validate and action work on local copies, while the
     * blanking branch of action and getList read this field.
     */
    MatRecTrans matMbo = null;
    Inventory inv = null;

    /**
     * Constructor
     * @param mbv MboValue
     * @throws psdi.util.MXException 
     * @throws java.rmi.RemoteException 
     */
    public FldMatRecTransFromStoreLoc(MboValue mbv) throws MXException, java.rmi.RemoteException 
    {
        super(mbv , "INVENTORY");
    }

    /**
     * Initial value of from store loc
     *
     */
    public void initValue() throws MXException, RemoteException {
        matMbo = (MatRecTrans) getMboValue().getMbo(); //get mbo
        //flag the from store location for transfers
        if (matMbo.isTransfer()) {
            // Only transfers get this flag on the from location at initialization.
            matMbo.setFieldFlag("fromstoreloc", MboValue.REQUIRED, true );
        }
    }


    /**
     * Validates the from store location.
     *
     * @exception MXException
     * @exception RemoteException
     */
    public void validate() throws MXException, RemoteException {

        if (getMboValue().isNull()) //if no value exit;
            return;

        MatRecTrans matMbo = (MatRecTrans) getMboValue().getMbo(); //get mbo

        String value = getMboValue().getString();
        //check for site being filled before if from is to be validated.
        if (matMbo.isNull("fromsiteid")) {
            // The from site must be filled before the location can be checked, and the error below
            // names that site.
            throw new MXApplicationException("inventory", "siteundefined");
        }

        //validate existance of location
        super.validate();

        //check to see if location was valid, error if not.
        LocationSetRemote locSet = (LocationSetRemote) matMbo.getMboSet("FROMLOCATION");
        if  (locSet.isEmpty()) {
            String[] errorkey  = { value, matMbo.getString("fromsiteid") };
            throw new MXApplicationException("locations", "invalidlocationsite", errorkey);
        }

        //
        // ** Just fetch the first value which is valid.  
        //
        fromLoc = (LocationRemote) locSet.getMbo(0);

        // makes sure the user is authorized to use this store, throws exception if not
        if (fromLoc.isStore()) {
            // Only storerooms are checked for user authorization; other location types pass.
            fromLoc.authorizeUserStore( matMbo.getUserInfo().getUserName());
        }

        // Reset on each validation so action never reuses inventory from an earlier value; it
        // stays null unless this is a transfer with an item.
        inv = null;

        //validate inventory based on from location if transfer.
        if ((  !matMbo.isNull("itemnum"))  && (matMbo.isTransfer())) {
             inv = (Inventory) matMbo.validateInventory(getMboValue().getString(), matMbo.getString("fromsiteid"));
        } else {
            // Non-transfers and lines without an item skip the PO checks below.
            return;
        }

        // Check that the from location is the vendor of the PO
        MboRemote poLine = matMbo.getPOLine();
        String fromStore = fromLoc.getString("location");

        //need to prevent changing of fromstore if received against a PO
        if (poLine != null) { //only if PO is present

            if (fromLoc.isStore()){
                // When received against a PO, a storeroom used as the from location must equal the
                // PO vendor, so the from store cannot be changed.
                if (!fromStore.equals(poLine.getString("PO.VENDOR"))) {
                    throw new MXApplicationException("inventory", "fromstoreChanged");    
                }
            }

            if (matMbo.isFromCourierOrLabor()) {
                //check to make sure that this labor or courier is holding item
                MatRecTransSet mrset = (MatRecTransSet)
                    matMbo.getMboSet("MATRECTRANS_COURIER_LABOR");
                // A courier or labor from location must be holding the material; the check runs on
                // the MATRECTRANS_COURIER_LABOR set.
                mrset.getLaborOrCourierHoldingMaterial(matMbo);
            }
        }

    }

    /**
     * Used to set the fld values from Inventory
     *
     */
    public void action() throws MXException, RemoteException {

        //check to see if the text of from location is blanked out, if so, blank out
        // other relevant fields
        if (getMboValue().isNull()) {

            // Clearing the from location blanks the cost, credit account, bin and lot that were
            // derived from it.
            matMbo.setValueNull("currencyunitcost", MboValue.NOACCESSCHECK);

            matMbo.setValueNull("glcreditacct", MboValue.NOACCESSCHECK);
            matMbo.setValueNull("frombin", MboValue.NOACCESSCHECK);
            matMbo.setValueNull("fromlot", MboValue.NOACCESSCHECK);

            //release glcreditacct
            matMbo.setFieldFlag("glcreditacct", MboValue.REQUIRED, false);
            return;
        }

        MatRecTrans matMbo = (MatRecTrans) getMboValue().getMbo(); //get mbo

        // Without an inventory record, the credit account comes from the location's control
        // account.
        if (inv == null) { //not inventory item, getControlAcct
            matMbo.setValue("glcreditacct", fromLoc.getString("controlacc"), MboValue.NOACCESSCHECK);
            return;
        }

         matMbo.setValue("glcreditacct", inv.getString("controlacc"), 11L);

        //fill in the bin from inventory
        String binnum = inv.getString("binnum");

        matMbo.setValue("frombin", binnum, MboValue.NOACCESSCHECK);

 
        // Cost defaults apply only to transfers without a PO; with a PO the cost stays as already
        // set.
        if (!matMbo.isTransferNoPO())  //no action needed if there is a PO attached
            return;

        double cost = inv.getDefaultIssueCost();

        matMbo.setValue("currencyunitcost", cost, MboValue.NOACCESSCHECK);
        matMbo.setValue("actualcost", cost, MboValue.NOACCESSCHECK);
        // The issue cost is taken as is, so the exchange rate is fixed at 1 and locked.
        matMbo.setValue("exchangerate",1, MboValue.NOACCESSCHECK);
        matMbo.setFieldFlag("exchangerate", MboValue.READONLY, true);

        matMbo.setValue("glcreditacct", inv.getString("controlacc"), MboValue.NOACCESSCHECK);

        // Falls back to the location's control account when the inventory control account is
        // empty.
        if (matMbo.isNull("glcreditacct")) {
            matMbo.setValue("glcreditacct", fromLoc.getString("controlacc"), MboValue.NOACCESSCHECK);
        }
    }

    /**
     * Restricts the list to inventory locations of the from site.
     *
     *
     */
    public MboSetRemote getList() throws MXException, RemoteException {

        String listCriteria = ((AppServiceRemote) MXServer.getMXServer().lookup("LOCATION")).getCriteria("INVENTORY");
        // Without a from site the list is not narrowed by site.
        if (!matMbo.isNull("fromsiteid")) {
            setListCriteria(listCriteria + " and ( siteid = :fromsiteid )");
        }
        return super.getList();
    }
}
