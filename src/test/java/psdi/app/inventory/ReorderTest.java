/*
 * Tests the reorder service looked up under the name REORDER. Pads are reorderpad rows inserted
 * directly for site RS and opened through openReorderPad, which records locks in reordermutex. The
 * tests cover lock conflicts between users and sessions, releasing locks, choosing vendors and
 * costs from existing PO lines, and turning a pad into requisitions and orders as the site's
 * maxvars settings direct. Setup resets the tables and sets the PRNUM and PONUM seeds to 1000. It
 * adds two storerooms and PO lines giving RI1 from V1 at 10.004 and from V2 at 8, and RI2 from V1
 * at 4.
 */
package psdi.app.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

class ReorderTest
{
    private MXServer server;
    private UserInfo ui;
    private ReorderServiceRemote service;

    @BeforeEach
    void pads() throws Exception
    {
        TestServer.sql("delete from reorderpad", "delete from reordermutex", "delete from pr", "delete from prline", "delete from mr",
                "delete from po where siteid = 'RS'", "delete from poline where siteid = 'RS'", "delete from maxvars where siteid = 'RS'",
                "delete from locations where siteid = 'RS'", "delete from wfprocess where objectname = 'PR'", "delete from wfinstance where maintbname = 'PR'",
                "update autokey set seed = 1000 where autokeyname in ('PRNUM', 'PONUM')",
                "insert into locations (location, siteid, type) values ('RS1', 'RS', 'STOREROOM'), ('V9', 'RS', 'STOREROOM')",
                "insert into po (ponum, siteid, vendor) values ('H1', 'RS', 'V1'), ('H2', 'RS', 'V2')",
                "insert into poline (ponum, polinenum, siteid, itemnum, unitcost) values ('H1', 1, 'RS', 'RI1', 10.004), ('H2', 1, 'RS', 'RI1', 8),"
                        + " ('H1', 2, 'RS', 'RI2', 4)");
        server = TestServer.server();
        // The user works at site RS; the reorder rows and locations are all on that site.
        ui = TestServer.user(null, "RS");
        service = (ReorderServiceRemote)server.lookup("REORDER");
    }

    /** Reorder pad rows, nine values each: siteid, usrname, location, mrnum, wonum, itemnum, vendor, reorderqty, unitcost. */
    private static void rows(Object... values) throws Exception
    {
        TestServer.execute("insert into reorderpad (siteid, usrname, location, mrnum, wonum, itemnum, vendor, reorderqty, unitcost)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
    }

    /**
     * Counts the lock rows currently held in reordermutex.
     */
    private int locks() throws Exception
    {
        return server.getMboSet("REORDERMUTEX", ui).count();
    }

    private ReorderSet open(String type, String key) throws Exception
    {
        // Opens a pad for this user at site RS, org RO. The final false asks for a working pad;
        // passing true returns a view that refuses to decide or reorder.
        return (ReorderSet)service.openReorderPad(ui, type, key, "RS", "RO", false);
    }

    @Test
    void aHeldLockRefusesOthersAndCancellingReleasesIt() throws Exception
    {
        // One storeroom row belongs to another user; the psdi row is tied to MR M1 and has no
        // location.
        rows("RS", "other", "RS1", null, null, "RI1", "V1", 1, 1,
                "RS", "psdi", null, "M1", null, "RI1", "V1", 1, 1);
        TestServer.sql("insert into mr values ('M1')");
        // The lowercase key still opens storeroom RS1.
        ReorderSet pad = open("STOREROOM", "rs1");
        UserInfo other = new UserInfo("other", "RO", "RS");
        // While psdi holds the lock, another user's working open is refused, and the message names
        // the holder.
        assertEquals("psdi is reordering this already.",
                assertThrows(MXException.class, () -> service.openReorderPad(other, "STOREROOM", "RS1", "RS", "RO", false)).getMessage());
        // A view opens despite the held lock but cannot decide vendors and costs.
        ReorderSet view = (ReorderSet)service.openReorderPad(other, "STOREROOM", "RS1", "RS", "RO", true);
        assertEquals("Reordering is not available.", assertThrows(MXException.class, () -> view.decideVendorAndCost(true, true, 2)).getMessage());
        pad.cancelReorder();
        assertEquals(0, locks());
        // After the lock is released, the view still cannot reorder.
        assertThrows(MXException.class, view::reorder);

        TestServer.sql("delete from reordermutex", "delete from reorderpad where usrname = 'other'");
        rows("RS", "psdi", "RS1", null, null, "RI1", "V1", 1, 1);
        ReorderSet first = open("STOREROOM", "RS1");
        Thread.sleep(5);
        // A second open by the same user replaces the first, so reorder on the older pad fails.
        open("STOREROOM", "RS1");
        assertEquals("You are already reordering this.", assertThrows(MXException.class, first::reorder).getMessage());
        TestServer.sql("delete from reordermutex");
        // A STOREROOMDIRECTORDER pad takes two locks at once, and cancelling it releases both.
        ReorderSet both = open("STOREROOMDIRECTORDER", "RS1");
        assertEquals(2, locks());
        both.cancelReorder();
        assertEquals(0, locks());
        // An MR pad, keyed by mrnum, sees only the one row for M1. Cancelling it releases the lock
        // and also removes that MR's pad rows.
        ReorderSet mr = open("MR", "M1");
        assertEquals(1, mr.count());
        mr.cancelReorder();
        assertEquals(0, locks());
        MboSetRemote mrRows = server.getMboSet("REORDERPAD", ui);
        mrRows.setWhere("mrnum = 'M1'");
        assertEquals(0, mrRows.count());
    }

    @Test
    void decidingGivesVendorsAndCostsAndSortsThePad() throws Exception
    {
        // Four rows have no vendor or cost: RI9 has no PO line anywhere, and RI3 has quantity 0.
        rows("RS", "psdi", "RS1", null, null, "RI1", null, 5, null,
                "RS", "psdi", "RS1", null, null, "RI2", null, 3, null,
                "RS", "psdi", "RS1", null, null, "RI9", null, 2, null,
                "RS", "psdi", "RS1", null, null, "RI3", null, 0, null);
        ReorderSet pad = open("STOREROOM", "RS1");
        // RI1 takes V2 at 8 instead of V1 at 10.004, and RI2 takes V1 at 4. The pad is then
        // reordered so that RI2 comes before RI1.
        pad.decideVendorAndCost(true, true, 2);
        StringBuilder s = new StringBuilder();
        // getMbo returns null past the last row, which ends the loop.
        for(int i = 0; pad.getMbo(i) != null; i++)
            s.append(pad.getMbo(i).getString("itemnum")).append(':').append(pad.getMbo(i).getString("vendor")).append(':')
                    .append(pad.getMbo(i).getDouble("unitcost")).append(':').append(pad.getMbo(i).getDouble("reorderqty")).append(' ');
        assertEquals(true, s.toString().startsWith("RI2:V1:4.0:3.0 RI1:V2:8.0:5.0 "), s.toString());
        // An item with no PO line keeps an empty vendor, with cost and quantity 0.
        assertEquals(true, s.toString().contains("RI9::0.0:0.0"), s.toString());
        assertEquals(1, pad.getReorderWarnings().size());
        pad.cancelReorder();
    }

    @Test
    void reorderingMakesRequisitionsPerGroupAndTakesThemAsFarAsTheSettingsSay() throws Exception
    {
        // V1 has three lines and V2 has one.
        rows("RS", "psdi", "RS1", null, null, "RI1", "V1", 5, 10,
                "RS", "psdi", "RS1", null, null, "RI2", "V1", 3, 4,
                "RS", "psdi", "RS1", null, null, "RI4", "V1", 1, 2,
                "RS", "psdi", "RS1", null, null, "RI5", "V2", 2, 3);
        // MAXPRLINES 2 splits V1's three lines into two requisitions; with V2 that makes three.
        // AUTOPOEXT POWAPPR takes them on to WAPPR purchase orders.
        TestServer.sql("insert into maxvars (varname, varvalue, siteid) values ('MAXPRLINES', '2', 'RS'), ('AUTOPOEXT', 'POWAPPR', 'RS')");
        ReorderSet pad = open("STOREROOM", "RS1");
        pad.reorder();
        // The first element equals the four pad rows; the numbers after it are drawn from the
        // seeds reset to 1000.
        assertEquals("[4, 1001, 1003, 1001, 1003]", Arrays.toString(pad.getReorderResult()));
        // A finished reorder releases the pad's lock.
        assertEquals(0, locks());
        MboSetRemote prs = server.getMboSet("PR", ui);
        prs.setWhere("status = 'COMP'");
        assertEquals(3, prs.count());
        MboSetRemote pos = server.getMboSet("PO", ui);
        pos.setWhere("siteid = 'RS' and status = 'WAPPR' and vendor = 'V1'");
        assertEquals(2, pos.count());

        // V9 is a storeroom on the site, so its requisition is internal. AUTOPOEXT is now POAPPR
        // for external vendors and AUTOPOINT is PRAPPR for internal ones.
        TestServer.sql("delete from reorderpad", "update maxvars set varvalue = 'POAPPR' where siteid = 'RS' and varname = 'AUTOPOEXT'");
        rows("RS", "psdi", "RS1", null, null, "RI6", "V3", 1, 1,
                "RS", "psdi", "RS1", null, null, "RI7", "V9", 1, 1);
        TestServer.sql("insert into maxvars (varname, varvalue, siteid) values ('AUTOPOINT', 'PRAPPR', 'RS')");
        open("STOREROOM", "RS1").reorder();
        pos.setWhere("siteid = 'RS' and status = 'APPR' and vendor = 'V3'");
        // V3 becomes an approved purchase order, and V9 stays an approved internal requisition.
        assertEquals(1, pos.count());
        prs.setWhere("status = 'APPR' and vendor = 'V9' and internal");
        assertEquals(1, prs.count());

        // WFONPRREORDER 1 makes reorder require an enabled PR workflow process, and none exists
        // yet.
        TestServer.sql("delete from reorderpad", "update maxvars set varvalue = 'PRAPPR' where siteid = 'RS' and varname = 'AUTOPOEXT'",
                "insert into maxvars (varname, varvalue, siteid) values ('WFONPRREORDER', '1', 'RS')");
        rows("RS", "psdi", "RS1", null, null, "RI8", "V4", 1, 1);
        assertEquals("The requisition workflow is not enabled.", assertThrows(MXException.class, () -> open("STOREROOM", "RS1").reorder()).getMessage());
        TestServer.sql("insert into wfprocess (processid, processrev, objectname, enabled) values (90, 1, 'PR', true)");
        // Once process 90 is enabled, reorder starts one active workflow instance on the new
        // requisition.
        open("STOREROOM", "RS1").reorder();
        MboSetRemote started = server.getMboSet("WFINSTANCE", ui);
        started.setWhere("maintbname = 'PR' and active");
        assertEquals(1, started.count());
    }
}
