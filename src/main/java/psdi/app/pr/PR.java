/*
 * Purchase requisition record that turns its lines into a purchase order on request:
 * createPOsFromPR adds one new PO through the relationship $newpo and copies each PRLINE row into
 * a numbered POLINE, while approval by itself yields an empty list. getInternalStatus maps the
 * status through PRSTATUS.
 */
package psdi.app.pr;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import psdi.app.common.StatefulMbo;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** A purchase requisition of one vendor; its lines become the lines of one purchase order. */
public class PR extends StatefulMbo implements PRRemote
{
    public PR(MboSet ms) throws MXException, RemoteException
    {
        super(ms, "prnum");
    }

    /** Approving a requisition creates no purchase orders here; createPOsFromPR does. */
    public Vector getPOsCreateByApproval() throws MXException, RemoteException
    {
        return new Vector();
    }

    /** One purchase order of the requisition's vendor, waiting for approval, with a line per requisition line. */
    public Vector createPOsFromPR(Date date) throws MXException, RemoteException
    {
        Vector pos = new Vector();
        MboSetRemote lines = getMboSet("PRLINE");
        // With no lines the result is an empty vector and no PO is added.
        if(lines.isEmpty())
            return pos;
        // The where clause 1=2 matches no rows, so $newpo starts empty and holds only the added
        // PO.
        Mbo po = (Mbo)getMboSet("$newpo", "PO", "1=2").add();
        // The PO number is assigned here, before the loop copies it onto each requisition line.
        po.getMboValue("ponum").autoKey();
        po.setValue("siteid", getString("siteid"), 11L);
        po.setValue("vendor", getString("vendor"), 11L);
        po.setValue("internal", getBoolean("internal"), 11L);
        // Uses the default external POSTATUS value for the internal WAPPR, so the PO waits for
        // approval whatever the site calls that status.
        po.setValue("status", getTranslator().toExternalDefaultValue("POSTATUS", "WAPPR"), 11L);
        po.setValue("statusdate", date, 11L);
        MboSetRemote poLines = po.getMboSet("POLINE");
        MboRemote line;
        for(int i = 0; (line = lines.getMbo(i)) != null; i++)
        {
            MboRemote poLine = poLines.add();
            // Line numbers follow set order from 1: the third requisition line becomes polinenum
            // 3.
            poLine.setValue("polinenum", i + 1, 11L);
            poLine.setValue("itemnum", line.getString("itemnum"), 11L);
            poLine.setValue("orderqty", line.getDouble("orderqty"), 11L);
            poLine.setValue("unitcost", line.getDouble("unitcost"), 11L);
            poLine.setValue("storeloc", line.getString("storeloc"), 11L);
            // Each requisition line is stamped with the new ponum, tying it to the order it fed.
            line.setValue("ponum", po.getString("ponum"), 11L);
        }
        pos.addElement(po);
        return pos;
    }

    public String getInternalStatus() throws MXException, RemoteException
    {
        return getTranslator().toInternalString("PRSTATUS", getString("status"));
    }
}
