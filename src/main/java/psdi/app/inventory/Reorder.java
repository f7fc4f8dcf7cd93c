package psdi.app.inventory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;

import psdi.app.location.LocationRemote;
import psdi.app.pr.PRRemote;
import psdi.app.pr.PRSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** A row of a reorder pad: an item (or a described non-item) to order for a storeroom, an MR or a work order. */
public class Reorder extends Mbo implements ReorderRemote
{
    public Reorder(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public String toExtString() throws MXException, RemoteException
    {
        String what = isNull("itemnum") ? getString("description") : getString("itemnum");
        String where = !isNull("location") ? getString("location") : !isNull("mrnum") ? getString("mrnum") : getString("wonum");
        return what + " " + where;
    }

    public void processVendorAndCost(boolean useNextLowestPrice, int rounding, boolean directOrder) throws MXException, RemoteException
    {
        processVendorAndCost(useNextLowestPrice, rounding);
    }

    /**
     * The vendor and unit cost come from the item's purchase order lines (of the row's vendor when
     * it has one): the lowest price with useNextLowestPrice, else the latest line; the cost is
     * rounded to the given decimals. A non-item row keeps what it has and needs a vendor.
     */
    public void processVendorAndCost(boolean useNextLowestPrice, int rounding) throws MXException, RemoteException
    {
        if(isNull("itemnum"))
        {
            if(isNull("vendor"))
                throw new MXApplicationException("reorder", "NoVendor", new Object[] {toExtString()});
            return;
        }
        SqlFormat where = new SqlFormat(getUserInfo(), "itemnum = :1 and ponum is not null"
                + (isNull("vendor") ? "" : " and ponum in (select ponum from po where vendor = :2)"));
        where.setObject(1, "POLINE", "itemnum", getString("itemnum"));
        where.setObject(2, "PO", "vendor", getString("vendor"));
        MboSetRemote lines = MXServer.getMXServer().getMboSet("POLINE", getUserInfo());
        lines.setWhere(where);
        lines.setOrderBy(useNextLowestPrice ? "unitcost, polineid desc" : "polineid desc");
        MboRemote line = lines.getMbo(0);
        if(line == null)
            throw new MXApplicationException("reorder", "NoVendor", new Object[] {toExtString()});
        setValue("vendor", line.getString("po.vendor"), NOACCESSCHECK);
        setValue("unitcost", BigDecimal.valueOf(line.getDouble("unitcost")).setScale(rounding, RoundingMode.HALF_UP).doubleValue(), NOACCESSCHECK);
    }

    /** A requisition of this row's vendor, internal when the vendor is a storeroom of the site. */
    public PRRemote generatePRHeader(PRSetRemote prSet) throws MXException, RemoteException
    {
        Mbo pr = (Mbo)prSet.add();
        pr.getMboValue("prnum").autoKey();
        pr.setValue("siteid", getString("siteid"), 11L);
        pr.setValue("vendor", getString("vendor"), 11L);
        pr.setValue("shipto", getString("shipto"), 11L);
        pr.setValue("currencycode", getString("currencycode"), 11L);
        LocationRemote vendor = (LocationRemote)getMboSet("$vendorlocation", "LOCATIONS", "location = :vendor and siteid = :siteid").getMbo(0);
        pr.setValue("internal", vendor != null && vendor.isStore(), 11L);
        pr.setValue("status", getTranslator().toExternalDefaultValue("PRSTATUS", "WAPPR"), 11L);
        return (PRRemote)pr;
    }

    public void generatePRLine(PRRemote pr, boolean grouped) throws MXException, RemoteException
    {
        MboSetRemote lines = pr.getMboSet("PRLINE");
        MboRemote line = lines.add();
        line.setValue("prlinenum", lines.count(), 11L);
        line.setValue("itemnum", getString("itemnum"), 11L);
        line.setValue("description", getString("description"), 11L);
        line.setValue("orderqty", getDouble("reorderqty"), 11L);
        line.setValue("unitcost", getDouble("unitcost"), 11L);
        line.setValue("linecost", psdi.util.MXMath.multiply(getDouble("reorderqty"), getDouble("unitcost")), 11L);
        line.setValue("storeloc", getString("location"), 11L);
    }
}
