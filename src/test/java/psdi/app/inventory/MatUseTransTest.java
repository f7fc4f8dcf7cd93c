/*
 * Tests material use transactions (issues and returns) against the test server. Each test starts
 * from a reset table holding one saved issue, id 900, with 10 issued, 3 already returned and unit
 * cost 4. It also reloads seven work orders that differ in status, parent, task and history flag.
 * The tests create new rows, set attributes in a set order and assert the derived quantities,
 * costs, returned totals and error messages.
 */
package psdi.app.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

class MatUseTransTest
{
    private MXServer server;
    private UserInfo ui;

    @BeforeEach
    void data() throws Exception
    {
        // The issue stores its quantity as -10 with 3 returned, so at most 7 can still be
        // returned. W6 is task 10 under parent W5, W7 is cancelled, and WH is closed and flagged
        // as history.
        TestServer.sql("delete from matusetrans", "delete from workorder",
                "insert into matusetrans (matusetransid, issuetype, quantity, qtyreturned, unitcost) values (900, 'ISSUE', -10, 3, 4)",
                "insert into workorder (wonum, parent, taskid, status, historyflag) values ('W1', null, null, 'APPR', false),"
                        + " ('W2', null, null, 'WAPPR', false), ('W3', null, null, 'WAPPR', true), ('W5', null, null, 'APPR', false),"
                        + " ('W6', 'W5', 10, 'APPR', false), ('W7', null, null, 'CAN', false), ('WH', null, null, 'CLOSE', true)");
        server = TestServer.server();
        ui = TestServer.user();
    }

    /**
     * Builds a new row in a fresh MATUSETRANS set and sets issuetype first, so the quantity and
     * cost values set afterwards follow that type's sign rules.
     */
    private MboRemote add(String type) throws Exception
    {
        MboRemote m = server.getMboSet("MATUSETRANS", ui).add();
        m.setValue("issuetype", type);
        return m;
    }

    @Test
    void issuesAreNegativeAndReturnsStayWithinTheirIssue() throws Exception
    {
        MboRemote issue = add("ISSUE");
        issue.setValue("unitcost", "5");
        issue.setValue("quantity", "3");
        // Worked: quantity 3 is stored as -3, linecost is 3 * 5 = 15, currencylinecost matches it
        // here, and qtyrequested keeps the positive 3.
        assertEquals("-3.0 15.0 15.0 3.0", issue.getDouble("quantity") + " " + issue.getDouble("linecost") + " "
                + issue.getDouble("currencylinecost") + " " + issue.getDouble("qtyrequested"));

        MatUseTrans ret = (MatUseTrans)add("RETURN");
        ret.setValue("issueid", "900");
        // 8 exceeds the 10 - 3 = 7 still open on issue 900, so the return is refused.
        MXException e = assertThrows(MXException.class, () -> ret.setValue("quantity", "8"));
        // Replacing ".0" strips the decimal part that the message carries for its quantities.
        assertEquals("3 of this issue is already returned; at most 7 can be returned.", e.getMessage().replace(".0", ""));
        ret.setValue("quantity", "-5");
        // -5 is stored as 5 on a return. The unit cost 4 comes from the issue, and linecost is -(5
        // * 4) = -20.
        assertEquals("5.0 4.0 -20.0", ret.getDouble("quantity") + " " + ret.getDouble("unitcost") + " " + ret.getDouble("linecost"));
        MatUseTransRemote issued = ret.getIssueForThisReturn();
        // The in-memory issue row gains the new return: 3 + 5 = 8.
        assertEquals(8.0, issued.getDouble("qtyreturned"));
        ret.setValue("quantity", "2");
        // A changed return quantity adjusts the issue by the difference: 8 - 5 + 2 = 5.
        assertEquals(5.0, issued.getDouble("qtyreturned"));
        MboRemote second = ret.getThisMboSet().add();
        second.setValue("issuetype", "RETURN");
        second.setValue("issueid", "900");
        // A second return in the same set sees 5 already returned (3 saved plus 2 pending), so
        // only 10 - 5 = 5 remain.
        e = assertThrows(MXException.class, () -> second.setValue("quantity", "6"));
        assertEquals("5 of this issue is already returned; at most 5 can be returned.", e.getMessage().replace(".0", ""));
        second.delete();
        ret.delete();
        // Both returns are deleted before the save, so the saved issue keeps its original 3
        // returned.
        ret.getThisMboSet().save();
        assertEquals(3.0, TestServer.set(ui, "MATUSETRANS", "matusetransid = 900").getMbo(0).getDouble("qtyreturned"));
    }

    @Test
    void theUnitCostGivesCurrencyAndLineCosts() throws Exception
    {
        MboRemote issue = add("ISSUE");
        issue.setValue("exchangerate", "2");
        issue.setValue("quantity", "3");
        issue.setValue("unitcost", "10");
        // With exchange rate 2, currencyunitcost is 10 / 2 = 5, linecost is 3 * 10 = 30 and
        // currencylinecost is 3 * 5 = 15.
        assertEquals("5.0 30.0 15.0", issue.getDouble("currencyunitcost") + " " + issue.getDouble("linecost") + " " + issue.getDouble("currencylinecost"));
        MboRemote ret = add("RETURN");
        ret.setValue("quantity", "3");
        ret.setValue("unitcost", "10");
        // A return without an issue keeps quantity 3 positive, and its linecost is negative: -(3 *
        // 10).
        assertEquals(-30.0, ret.getDouble("linecost"));
    }

    @Test
    void theWorkOrderMustBeApprovedOrResolvedFromItsParentAndTask() throws Exception
    {
        MboSetRemote orders = server.getMboSet("WORKORDER", ui);
        // Sorting by wonum makes indexes 0, 1 and 2 hold W1, W2 and W3.
        orders.setOrderBy("wonum");
        MboRemote w1 = orders.getMbo(0);
        w1.getMboSet("MATUSETRANS").add().setValue("wonum", "W1");
        MXException e = assertThrows(MXException.class, () -> orders.getMbo(1).getMboSet("MATUSETRANS").add().setValue("wonum", "W2"));
        assertEquals("wonum W2 is not an approved work order.", e.getMessage());
        // W3 is still WAPPR but carries the history flag, and it is accepted when added through
        // its own relationship.
        orders.getMbo(2).getMboSet("MATUSETRANS").add().setValue("wonum", "W3");

        MboRemote task = add("ISSUE");
        task.setValue("taskid", "10");
        task.setValue("wonum", "w5");
        // The lowercase w5 is stored as W5. Task 10 resolves refwo to W6, the child of W5 with
        // that task id.
        assertEquals("W5 W6", task.getString("wonum") + " " + task.getString("refwo"));
        assertEquals("Work order WH is in history.", assertThrows(MXException.class, () -> add("ISSUE").setValue("wonum", "WH")).getMessage());
        // W7 is cancelled and is refused.
        assertThrows(MXException.class, () -> add("ISSUE").setValue("wonum", "W7"));
        // The wonum lookup list leaves out the cancelled W7 and includes the approved W1; exact
        // match keeps the QBE from matching by prefix.
        MboSetRemote list = add("ISSUE").getList("wonum");
        list.setQbeExactMatch(true);
        list.setQbe("wonum", "W7");
        assertTrue(list.isEmpty());
        list.setQbe("wonum", "W1");
        assertFalse(list.isEmpty());
    }
}
