/*
 * Handles the destination storeroom of a material receipt or transfer. validate needs newsite to
 * be set, looks the location up at that site, checks the user's storeroom rights, compares it with
 * the PO line's storeroom and site, and finds the inventory record. action then copies the site,
 * bin, lot number, balance, average cost and GL debit account from that inventory record, or from
 * the location when there is none. The matMbo, inv and toLoc fields carry this state from validate
 * to action, so action relies on validate having run for a non-empty value. getList limits the
 * lookup to the new site.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.item.ItemRemote;
import psdi.app.location.FldLocation;
import psdi.app.location.LocationRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.AppServiceRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldMatRecTransToStoreLoc extends FldLocation
{

    MatRecTrans matMbo;
    /**
     * Stays null when there is no item number or the inventory lookup fails, and action treats
     * both the same way.
     */
    Inventory inv;
    /**
     * The first record of the LOCATIONS relationship, which action uses for the control account
     * when there is no inventory record.
     */
    LocationRemote toLoc;

    public FldMatRecTransToStoreLoc(MboValue mbo)
        throws MXException, RemoteException
    {
        super(mbo, "INVENTORY");
        matMbo = null;
        inv = null;
        toLoc = null;
    }

    public void initValue()
        throws MXException, RemoteException
    {
        matMbo = (MatRecTrans)getMboValue().getMbo();
    }

    public void validate()
        throws MXException, RemoteException
    {
        if(getMboValue().isNull())
            return;
        inv = null;
        matMbo = (MatRecTrans)getMboValue().getMbo();
        String storelocstr = getMboValue().getString();
        // The site is required because both the location lookup and the inventory lookup are keyed
        // on newsite.
        if(matMbo.isNull("newsite"))
            throw new MXApplicationException("inventory", "siteundefined");
        super.validate();
        LocationSetRemote locsetRemote = (LocationSetRemote)matMbo.getMboSet("LOCATIONS");
        // An empty LOCATIONS set is reported with the entered location and the new site.
        if(locsetRemote.isEmpty())
        {
            Object params[] = {
                storelocstr, matMbo.getString("newsite")
            };
            throw new MXApplicationException("locations", "invalidlocationsite", params);
        }
        toLoc = (LocationRemote)locsetRemote.getMbo(0);
        // Only storerooms check whether the current user is authorized for the store.
        if(toLoc.isStore())
            toLoc.authorizeUserStore(matMbo.getUserInfo().getUserName());
        MboRemote poLine = matMbo.getPOLine();
        // This branch is taken only when both the storeroom and the site differ from the PO
        // line's. Any record that is not courier or labor is rejected. A courier or labor record
        // instead has its status, bin and lot cleared, and returns before the inventory lookup, so
        // inv stays null.
        if(poLine != null)
            if(!storelocstr.equals(poLine.getString("STORELOC")) && !toLoc.getString("siteid").equals(poLine.getString("siteid")))
            {
                if(!matMbo.isCourierOrLabor())
                    throw new MXApplicationException("inventory", "tostoreChanged");
                else
                    matMbo.setValueNull("status", 11L);
                matMbo.setValueNull("tobin", MboValue.NOACCESSCHECK);
                matMbo.setValueNull("tolot", MboValue.NOACCESSCHECK);
                return;
            }
        try
        {
            // Any failure to find the inventory record is swallowed, which leaves inv null.
            if(!matMbo.isNull("itemnum"))
                inv = (Inventory)matMbo.validateInventory(getMboValue().getString(), matMbo.getString("newsite"));
        }
        catch(Exception exception) { }
    }

    public void action()
        throws MXException, RemoteException
    {
        // Clearing the location also clears the bin, lot and GL debit account, and makes the debit
        // account optional.
        if(getMboValue().isNull())
        {
            matMbo.setValueNull("gldebitacct", MboValue.NOACCESSCHECK);
            matMbo.setValueNull("tobin", MboValue.NOACCESSCHECK);
            matMbo.setValueNull("tolot", MboValue.NOACCESSCHECK);
            matMbo.setFieldFlag("gldebitacct", MboValue.REQUIRED, false);
            return;
        }
        matMbo = (MatRecTrans)getMboValue().getMbo();
        // Key propagation is turned off only for the SiteId write and restored right after. Any
        // new write placed here should stay inside that bracket.
        matMbo.setPropagateKeyFlag(false);
        matMbo.setValue("SiteId", matMbo.getString("newsite"), MboValue.NOACCESSCHECK);
        matMbo.setPropagateKeyFlag(true);
        if(inv == null)
        {
            matMbo.setValue("gldebitacct", toLoc.getString("controlacc"), MboValue.NOACCESSCHECK);
            matMbo.setValueNull("tobin", MboValue.NOACCESSCHECK);
            return;
        }
        ItemRemote item;
        InvLot lot;
        double currentBalance;
        // An empty bin takes the inventory record's bin, except for courier or labor records.
        // Those have any entered bin cleared instead.
        if(matMbo.isNull("tobin"))
        {
            if(!matMbo.isCourierOrLabor())
                matMbo.setValue("tobin", inv.getString("binnum"), 11L);
        } else
        if(matMbo.isCourierOrLabor())
            matMbo.setValueNull("tobin", 11L);
        // A new lot number is generated only for receipts of a lotted item, with no tolot, a
        // nonzero quantity and no inspection required.
        if(matMbo.isReceipt() && (item = (ItemRemote)getMboValue().getMbo().getMboSet("ITEM").getMbo(0)) != null && getMboValue("tolot").isNull() && getMboValue("quantity").getDouble() != 0.0D && item.isLotted() && !matMbo.isInspectionRequired())
        {
            // Generate a new lot number through a temporary lot record
            lot = (InvLot)getMboValue().getMbo().getMboSet("INVLOTTOLOT").add();
            // The lot record exists only to draw the next auto-key value. It is deleted once tolot
            // has been copied from it.
            lot.getMboValue("lotnum").autoKey();
            getMboValue("tolot").setValue(lot.getString("lotnum"), MboValue.NOACCESSCHECK);
            lot.delete();
        }
        // Records the balance and average cost as they stand before this transaction.
        currentBalance = inv.getCurrentBalance(null, null);
        matMbo.setValue("totalcurbal", currentBalance, MboValue.NOACCESSCHECK);
        matMbo.setValue("oldavgcost", inv.getDouble("avgcost"), MboValue.NOACCESSCHECK);
        matMbo.setValue("gldebitacct", inv.getString("controlacc"), MboValue.NOACCESSCHECK);
        // For miscellaneous receipts, the inventory's default issue cost becomes both
        // currencyunitcost and actualcost.
        if(matMbo.isMisclReceipt())
        {
            matMbo.setValue("gldebitacct", inv.getString("controlacc"), MboValue.NOACCESSCHECK);
            double defaultIssueCost = inv.getDefaultIssueCost();
            matMbo.setValue("currencyunitcost", defaultIssueCost, MboValue.NOACCESSCHECK);
            matMbo.setValue("actualcost", defaultIssueCost, MboValue.NOACCESSCHECK);
        }
        // When there is no PO number or line and the debit account is still empty, the location's
        // control account is used.
        if(matMbo.getString("ponum").equals("") && matMbo.getString("polinenum").equals("") && matMbo.isNull("gldebitacct"))
            matMbo.setValue("gldebitacct", toLoc.getString("controlacc"), MboValue.NOACCESSCHECK);
    }

    public MboSetRemote getList()
        throws MXException, RemoteException
    {
        AppServiceRemote appserviceremote = (AppServiceRemote)MXServer.getMXServer().lookup("LOCATION");
        String criteria = appserviceremote.getCriteria("INVENTORY");
        // The site filter is added to the LOCATION service's inventory criteria only when newsite
        // is set. It relies on matMbo already being set by initValue.
        if(!matMbo.isNull("newsite"))
        {
            SqlFormat sqlformat = new SqlFormat(matMbo.getUserInfo(), "siteid=:1");
            sqlformat.setObject(1, "SITE", "SITEID", matMbo.getString("newsite"));
            setListCriteria(criteria.concat(" and ").concat(sqlformat.format().toString()));
        }
        return super.getList();
    }
}
