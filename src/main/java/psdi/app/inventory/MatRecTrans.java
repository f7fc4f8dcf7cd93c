package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.po.POLineRemote;
import psdi.app.po.PORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** A material receipt, return or transfer (MATRECTRANS), with its PO line when it has one. */
public class MatRecTrans extends Mbo
{
    private POLineRemote poLine;

    public MatRecTrans(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /** A new row is a receipt with exchange rate 1 and conversion 1. */
    public void add() throws MXException, RemoteException
    {
        setValue("issuetype", "!RECEIPT!", 11L);
        setValue("exchangerate", 1.0, 11L);
        setValue("conversion", 1.0, 11L);
    }

    private String issueType() throws MXException, RemoteException
    {
        return getTranslator().toInternalString("ISSUETYP", getString("issuetype"));
    }

    public boolean isTransfer() throws MXException, RemoteException
    {
        return issueType().equals("TRANSFER");
    }

    public boolean isTransferNoPO() throws MXException, RemoteException
    {
        return isTransfer() && isNull("ponum");
    }

    public boolean isReceipt() throws MXException, RemoteException
    {
        return issueType().equals("RECEIPT");
    }

    public boolean isMisclReceipt() throws MXException, RemoteException
    {
        return issueType().equals("MISCLRECEIPT");
    }

    private boolean isCourierOrLabor(String relationship) throws MXException, RemoteException
    {
        String type = getTranslator().toInternalString("LOCTYPE", getString(relationship + ".type"));
        return type.equals("COURIER") || type.equals("LABOR");
    }

    /** The destination is a courier or labor location. */
    public boolean isCourierOrLabor() throws MXException, RemoteException
    {
        return isCourierOrLabor("LOCATIONS");
    }

    public boolean isFromCourierOrLabor() throws MXException, RemoteException
    {
        return isCourierOrLabor("FROMLOCATION");
    }

    public boolean isInspectionRequired() throws MXException, RemoteException
    {
        return getPOLine() != null && getPOLine().isInspectionRequired();
    }

    /** This row's item's inventory at the location and site; refuses when there is none. */
    public MboRemote validateInventory(String location, String siteid) throws MXException, RemoteException
    {
        SqlFormat where = new SqlFormat(getUserInfo(), "itemnum = :1 and location = :2 and siteid = :3");
        where.setObject(1, "INVENTORY", "itemnum", getString("itemnum"));
        where.setObject(2, "INVENTORY", "location", location);
        where.setObject(3, "INVENTORY", "siteid", siteid);
        MboSetRemote inventory = MXServer.getMXServer().getMboSet("INVENTORY", getUserInfo());
        inventory.setWhere(where);
        if(inventory.isEmpty())
            throw new MXApplicationException("inventory", "invbalNotInInventory");
        return inventory.getMbo(0);
    }

    /** The PO line of ponum and polinenum, or null; kept while ponum and polinenum stay. */
    public POLineRemote getPOLine() throws MXException, RemoteException
    {
        if(poLine == null || !poLine.getString("ponum").equals(getString("ponum")) || !poLine.getString("polinenum").equals(getString("polinenum")))
            poLine = (POLineRemote)getMboSet("POLINE").getMbo(0);
        return poLine;
    }

    public POLineRemote refetchPOLine() throws MXException, RemoteException
    {
        poLine = null;
        return getPOLine();
    }

    public PORemote getPO() throws MXException, RemoteException
    {
        return (PORemote)getMboSet("PO").getMbo(0);
    }

    /** Receipts are not split into child lines here, so there are none to clear. */
    public void deleteChildReceipts() throws MXException, RemoteException
    {
    }

    /** Receipts are not split into child lines here. */
    public void createChildMatServLines() throws MXException, RemoteException
    {
    }

    /** No receipt details are kept beyond the row itself. */
    public void receiptDetails() throws MXException, RemoteException
    {
    }

    /** The first reservation the where clause (":attr" from this row) selects, or null. */
    public MboRemote getInvReserve(String where) throws MXException, RemoteException
    {
        return getMboSet("$invreserve", "INVRESERVE", where).getMbo(0);
    }

    /** What the courier or labor from location holds of this PO line and item, or null when not from one. */
    public MboRemote getCourierLaborTransientMatRec() throws MXException, RemoteException
    {
        if(isNull("ponum") || !isFromCourierOrLabor())
            return null;
        return ((MatRecTransSet)getMboSet("MATRECTRANS_COURIER_LABOR")).getLaborOrCourierHoldingMaterial(this);
    }

    /** No PO is handled by an outside integration here. */
    public boolean useIntegration(Mbo po, String extSystem) throws MXException, RemoteException
    {
        return false;
    }
}
