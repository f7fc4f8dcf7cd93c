/*
 * Drives inventory receipts, transfers and issues on a running server. Setup lays out items I1
 * (capitalized), I2 (lotted) and I3 (rotating), and storerooms at three sites, of which the user
 * may use only SITEA and SITEB. It adds I2 stock at S1 and S2, external PO P1 with a stocked line
 * and a service line, and internal PO P2 with a rotating line. Tests set fields and check what the
 * objects derive or refuse.
 */
package psdi.app.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.app.inventory.virtual.TransferCurItemSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

class InventoryTest
{
    private MXServer server;
    private UserInfo ui;

    @BeforeEach
    void stock() throws Exception
    {
        // LOTNUM's seed is reset to 1000, which the lotted receipt later expects to turn into lot
        // 1001.
        TestServer.sql("delete from matrectrans", "delete from inventory", "delete from invlot", "delete from po", "delete from poline",
                "delete from item where itemnum like 'I_'", "delete from locations where siteid like 'SITE_'",
                "delete from siteuser where siteid like 'SITE_'", "update autokey set seed = 1000 where autokeyname = 'LOTNUM'",
                "insert into item (itemnum, capitalized, lotted, rotating) values ('I1', true, false, false), ('I2', false, true, false), ('I3', false, false, true)",
                "insert into locations (location, siteid, type, controlacc) values ('S1', 'SITEA', 'STOREROOM', 'C-1'),"
                        + " ('S2', 'SITEB', 'STOREROOM', 'C-2'), ('S3', 'SITEC', 'STOREROOM', 'C-3')",
                "insert into siteuser (siteid, username) values ('SITEA', 'psdi'), ('SITEB', 'psdi')",
                "insert into inventory (itemnum, location, siteid, stdcost, avgcost, lastcost, controlacc, binnum, curbal) values"
                        + " ('I2', 'S1', 'SITEA', 5, 4, 6, 'INV-1', 'B1', 10), ('I2', 'S2', 'SITEB', 5, 3, 6, 'INV-2', 'B2', 7)",
                "insert into po (ponum, siteid, internal) values ('P1', 'SITEA', false), ('P2', 'SITEA', true)",
                "insert into poline (ponum, polinenum, siteid, itemnum, conversion, unitcost, orderqty, storeloc, gldebitacct, pl1, plin6,"
                        + " inspectionrequired, category, service) values ('P1', 1, 'SITEA', 'I2', 12, 24, 10, 'S1', 'D-1', 'x1', 'y6', true, 'stk', false),"
                        + " ('P1', 2, 'SITEA', null, 1, 5, 1, null, null, null, null, false, null, true), ('P2', 1, 'SITEA', 'I3', 1, 5, 1, null, null, null, null, false, null, false)");
        server = TestServer.server();
        ui = TestServer.user();
    }

    private MboSetRemote set(String object, String where) throws Exception
    {
        return TestServer.set(ui, object, where);
    }

    /**
     * The new receipt receives 5 order units on the PO at SITEA; the caller picks the line.
     */
    private static MboRemote receipt(MboSetRemote set, String ponum) throws Exception
    {
        MboRemote r = set.add();
        r.setValue("ponum", ponum);
        r.setValue("siteid", "SITEA");
        r.setValue("newsite", "SITEA");
        r.setValue("receiptquantity", "5");
        return r;
    }

    @Test
    void theStandardCostSeedsTheCostsOfNewInventoryOnly() throws Exception
    {
        MboSetRemote inv = set("INVENTORY", "itemnum = 'I2' and location = 'S1'");
        MboRemote capitalized = inv.add();
        capitalized.setValue("itemnum", "I1");
        capitalized.setValue("stdcost", "5");
        // New inventory for I1 takes the standard cost 5 as last cost and leaves average cost 0.
        assertEquals(0.0, capitalized.getDouble("avgcost"));
        assertEquals(5.0, capitalized.getDouble("lastcost"));
        MboRemote saved = inv.getMbo(0);
        // On the stored I2 row, a new standard cost leaves average cost 4 and last cost 6
        // untouched.
        saved.setValue("stdcost", "9");
        assertEquals(4.0, saved.getDouble("avgcost"));
        assertEquals(6.0, saved.getDouble("lastcost"));
    }

    @Test
    void receivingAPoLineCopiesTheLineOntoTheReceipt() throws Exception
    {
        MboSetRemote set = set("MATRECTRANS", "1=2");
        MboRemote r = receipt(set, "P1");
        r.setValue("polinenum", "1");
        assertEquals(12.0, r.getDouble("conversion"));
        assertEquals(60.0, r.getDouble("quantity"));
        assertEquals(2.0, r.getDouble("unitcost"));
        assertEquals(24.0, r.getDouble("actualcost"));
        assertEquals(120.0, r.getDouble("linecost"));
        assertEquals(120.0, r.getDouble("polinecost"));
        // The storeroom, debit account, item and line fields are copied; status starts WAPPR, and
        // category is upper-cased to STK.
        assertEquals("S1 D-1 I2 x1 y6 WAPPR STK", String.join(" ", r.getString("tostoreloc"), r.getString("gldebitacct"),
                r.getString("itemnum"), r.getString("it1"), r.getString("itin4"), r.getString("status"), r.getString("category")));
        // Once copied from the line, category cannot be changed.
        assertThrows(MXException.class, () -> r.setValue("category", "other"));
        r.setValue("ponum", "P2");
        r.setValue("polinenum", "1");
        assertEquals("1.0 5.0", r.getDouble("conversion") + " " + r.getDouble("pounitcost"));
        MXException e = assertThrows(MXException.class, () -> receipt(set, "P1").setValue("polinenum", "2"));
        assertEquals("Only material lines can be received here.", e.getMessage());
        // A receipt owned by S1's inventory, on internal P2's rotating I3 line, is refused.
        MboRemote owned = set("INVENTORY", "location = 'S1'").getMbo(0).getMboSet("MATRECTRANS").add();
        owned.setValue("ponum", "P2");
        e = assertThrows(MXException.class, () -> owned.setValue("polinenum", "1"));
        assertEquals("A rotating item cannot be received on an internal purchase order.", e.getMessage());
    }

    @Test
    void receiptQuantitiesSetQuantityAndTypeAndReturnsStayWithinTheReceipt() throws Exception
    {
        // A stored approved receipt of 48 units at conversion 12 shows 48/12=4 received order
        // units.
        TestServer.sql("insert into matrectrans (issuetype, status, ponum, polinenum, siteid, quantity, conversion, exchangerate,"
                + " unitcost, currencyunitcost, linecost, currencylinecost) values ('RECEIPT', 'APPR', 'P1', 1, 'SITEA', 48, 12, 1, 2, 2, 96, 96)");
        MboSetRemote set = set("MATRECTRANS", "ponum = 'P1'");
        MboRemote received = set.getMbo(0);
        assertEquals(4.0, received.getDouble("receiptquantity"));
        MboRemote ret = receipt(set, "P1");
        ret.setValue("polinenum", "1");
        // A negative quantity makes a return: -1×12=-12 units at -1×24=-24, linked to the stored
        // receipt.
        ret.setValue("receiptquantity", "-1");
        assertEquals("RETURN", ret.getString("issuetype"));
        assertEquals(-12.0, ret.getDouble("quantity"));
        assertEquals(-24.0, ret.getDouble("linecost"));
        assertEquals(received.getLong("matrectransid"), ret.getLong("receiptref"));
        // Returning 5 exceeds the 4 received, so it is refused and -1 stays.
        assertThrows(MXException.class, () -> ret.setValue("receiptquantity", "-5"));
        assertEquals(-1.0, ret.getDouble("receiptquantity"));
        // Conversion 6 gives -1×6=-6 units.
        ret.setValue("conversion", "6");
        assertEquals(-6.0, ret.getDouble("quantity"));
        // A positive quantity turns the row back into a receipt.
        ret.setValue("receiptquantity", "2");
        assertEquals("RECEIPT", ret.getString("issuetype"));
    }

    @Test
    void transfersCheckTheirStoreroomsAndFillWhatTheInventoryGives() throws Exception
    {
        MboRemote t = set("MATRECTRANS", "1=2").add();
        t.setValue("issuetype", "!TRANSFER!");
        t.setValue("itemnum", "I2");
        // Checks run in this order: the site must be set first, the storeroom must exist at the
        // site (the lower-case s1 is named as S1), and the user must have access to the site.
        assertEquals("Enter the site first.", assertThrows(MXException.class, () -> t.setValue("fromstoreloc", "S1")).getMessage());
        t.setValue("fromsiteid", "SITEB");
        assertEquals("Location S1 does not exist at site SITEB.", assertThrows(MXException.class, () -> t.setValue("fromstoreloc", "s1")).getMessage());
        t.setValue("fromsiteid", "SITEC");
        assertEquals("psdi may not use storeroom S3.", assertThrows(MXException.class, () -> t.setValue("fromstoreloc", "S3")).getMessage());
        t.setValue("fromsiteid", "SITEA");
        t.setValue("fromstoreloc", "S1");
        // S1's I2 inventory gives credit account INV-1, bin B1, and its average cost 4 as unit
        // cost.
        assertEquals("INV-1 B1 4.0", t.getString("glcreditacct") + " " + t.getString("frombin") + " " + t.getDouble("currencyunitcost"));
        t.setValue("newsite", "SITEB");
        t.setValue("tostoreloc", "S2");
        // S2 sets the site to SITEB with bin B2, debit INV-2, balance 7 and average cost 3.
        assertEquals("SITEB B2 INV-2 7.0 3.0", String.join(" ", t.getString("siteid"), t.getString("tobin"), t.getString("gldebitacct"),
                "" + t.getDouble("totalcurbal"), "" + t.getDouble("oldavgcost")));
        // Clearing both storerooms clears every field they filled.
        t.setValueNull("fromstoreloc", 0L);
        t.setValueNull("tostoreloc", 0L);
        assertTrue(t.isNull("glcreditacct") && t.isNull("frombin") && t.isNull("currencyunitcost") && t.isNull("gldebitacct") && t.isNull("tobin"));

        MboRemote lotted = set("MATRECTRANS", "1=2").add();
        lotted.setValue("itemnum", "I2");
        lotted.setValue("receiptquantity", "1");
        lotted.setValue("newsite", "SITEA");
        lotted.setValue("tostoreloc", "S1");
        // A lotted receipt into S1 draws the next lot number from the reset seed.
        assertEquals("1001", lotted.getString("tolot"));

        TestServer.sql("insert into locations (location, siteid, type) values ('V1', 'SITEA', 'COURIER')",
                "insert into inventory (itemnum, location, siteid) values ('I2', 'V1', 'SITEA')",
                "insert into matrectrans (issuetype, ponum, polinenum, itemnum, siteid, tostoreloc, qtyheld) values ('TRANSFER', 'P1', 1, 'I2', 'SITEA', 'V1', 3)");
        MboRemote c = set("MATRECTRANS", "1=2").add();
        c.setValue("issuetype", "!TRANSFER!");
        for(String[] v : new String[][] {{"ponum", "P1"}, {"newsite", "SITEA"}, {"polinenum", "1"}, {"fromsiteid", "SITEA"}, {"fromstoreloc", "V1"}})
            c.setValue(v[0], v[1]);
        assertEquals("Storeroom V1 holds only 3.00 of item I2 for PO P1 line 1.", assertThrows(MXException.class, () -> c.setValue("receiptquantity", "10")).getMessage());
    }

    @Test
    void theTransferDialogChecksItsQuantityAndSavesTheTransfer() throws Exception
    {
        MboSetRemote inv = set("INVENTORY", "location = 'S1'");
        TransferCurItemSet dialog = (TransferCurItemSet)inv.getMbo(0).getMboSet("TRANSFERCURITEM");
        MboRemote t = dialog.add();
        // Zero is refused, and 2.5×4 gives line cost 10.
        assertEquals("The quantity must be greater than zero.", assertThrows(MXException.class, () -> t.setValue("quantity", "0")).getMessage());
        t.setValue("unitcost", "2.5");
        t.setValue("quantity", "4");
        assertEquals(10.0, t.getDouble("linecost"));
        for(String[] v : new String[][] {{"siteid", "SITEA"}, {"tositeid", "SITEB"}, {"fromstoreloc", "S1"}, {"tostoreloc", "S2"}})
            t.setValue(v[0], v[1]);
        // execute saves the dialog row as a TRANSFER at the target site SITEB with the same
        // quantity and cost.
        dialog.execute();
        MboRemote saved = set("MATRECTRANS", "tostoreloc = 'S2'").getMbo(0);
        assertEquals("TRANSFER SITEB 4.0 10.0", String.join(" ", saved.getString("issuetype"), saved.getString("siteid"),
                "" + saved.getDouble("quantity"), "" + saved.getDouble("linecost")));
    }

    @Test
    void issuingTheCurrentItemRefusesZeroAndNegativeQuantities() throws Exception
    {
        MboRemote issue = server.getMboSet("ISSUECURITEM", ui).add();
        issue.setValue("unitcost", "2.5");
        // Zero and negative quantities are refused with different messages; 2.5×4 again gives 10.
        assertEquals("The quantity cannot be zero.", assertThrows(MXException.class, () -> issue.setValue("quantity", "0")).getMessage());
        assertEquals("The quantity must be a number greater than zero.", assertThrows(MXException.class, () -> issue.setValue("quantity", "-1")).getMessage());
        issue.setValue("quantity", "4");
        assertEquals(10.0, issue.getDouble("linecost"));
    }
}
