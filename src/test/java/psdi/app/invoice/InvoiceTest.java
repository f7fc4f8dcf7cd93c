package psdi.app.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

class InvoiceTest
{
    private MXServer server;
    private UserInfo ui;

    @BeforeEach
    void invoices() throws Exception
    {
        TestServer.sql("delete from invoice", "delete from invoiceline", "delete from invoicecost", "delete from invoicematch",
                "delete from poline where ponum = 'P9'",
                "insert into invoice (invoicenum, siteid, documenttype, status, vendor) values ('INV1', 'S', 'INVOICE', 'ENTERED', 'ACME'),"
                        + " ('INV2', 'S', 'INVOICE', 'ENTERED', 'OTHER'), ('CAN1', 'S', 'INVOICE', 'CANCEL', null),"
                        + " ('CR1', 'S', 'CREDIT', 'ENTERED', null), ('CR2', 'S', 'CREDIT', 'ENTERED', 'ACME')",
                "insert into poline (ponum, polinenum, siteid, service, unitcost) values ('P9', 1, 'S', true, 5)",
                "insert into invoiceline (invoicenum, invoicelinenum, siteid, unitcost, linecost, invoiceqty, ponum, polinenum, service) values"
                        + " ('INV1', 1, 'S', null, 100, null, null, null, false), ('INV1', 3, 'S', 2.5, null, null, null, null, false),"
                        + " ('CR1', 1, 'S', 2, null, null, null, null, false), ('INV1', 2, 'S', null, null, null, 'P9', 1, true)",
                "insert into invoicecost (invoicenum, invoicelinenum, siteid, percentage, quantity) values"
                        + " ('INV1', 1, 'S', 33.33, 2), ('INV1', 1, 'S', 33.33, 0), ('INV1', 1, 'S', 33.34, 1), ('CR1', 1, 'S', 100, 1)",
                "insert into invoicematch (invoicenum, invoicelinenum, siteid, usermatched, matrectransid) values"
                        + " ('INV1', 1, 'S', false, 5), ('INV1', 1, 'S', true, 70007), ('INV1', 1, 'S', true, 8)");
        server = TestServer.server();
        ui = TestServer.user();
    }

    private MboRemote invoice(String num) throws Exception
    {
        // Exact match keeps INV1 from matching other invoice numbers that begin with it.
        MboSetRemote set = server.getMboSet("INVOICE", ui);
        set.setQbeExactMatch(true);
        set.setQbe("invoicenum", num);
        return set.getMbo(0);
    }

    private static MboRemote line(MboRemote invoice, int num) throws Exception
    {
        MboSetRemote lines = invoice.getMboSet("INVOICELINE");
        lines.setOrderBy("invoicelinenum");
        // The loop has no bound; callers pass only line numbers present in the seeded data.
        for(int i = 0; ; i++)
            if(lines.getMbo(i).getInt("invoicelinenum") == num)
                return lines.getMbo(i);
    }

    private static String costs(MboRemote line, String attr) throws Exception
    {
        MboSetRemote costs = line.getMboSet("INVOICECOST");
        costs.setOrderBy("invoicecostid");
        StringBuilder s = new StringBuilder();
        // getMbo returns null past the last distribution, which ends the loop; the values are
        // joined in id order.
        for(int i = 0; costs.getMbo(i) != null; i++)
            s.append(costs.getMbo(i).getDouble(attr)).append(' ');
        return s.toString().trim();
    }

    @Test
    void theQuantityGivesTheLineCostOrTheUnitCost() throws Exception
    {
        MboRemote inv1 = invoice("INV1");
        MboRemote priced = line(inv1, 3);
        priced.setValue("invoiceqty", "4");
        // Worked: 4 * 2.5 = 10.
        assertEquals(10.0, priced.getDouble("linecost"));
        assertEquals(4.0, priced.getDouble("qtyforui"));
        priced.setValueNull("invoiceqty", 0L);
        // Clearing the quantity leaves the unit cost null as well.
        assertTrue(priced.isNull("unitcost"));
        MboRemote costed = line(inv1, 1);
        costed.setValue("invoiceqty", "8");
        // With linecost 100 already set, unit cost becomes 100 / 8 = 12.5, and each distribution
        // takes its percentage of 100.
        assertEquals(12.5, costed.getDouble("unitcost"));
        assertEquals("33.33 33.33 33.34", costs(costed, "linecost"));
        MboRemote credit = line(invoice("CR1"), 1);
        credit.setValue("invoiceqty", "3");
        // On a credit, the quantity shown on screen is negated.
        assertEquals(-3.0, credit.getDouble("qtyforui"));
        // The service line on a PO refuses a quantity.
        assertThrows(MXException.class, () -> line(inv1, 2).setValue("invoiceqty", "1"));
    }

    @Test
    void theUnitCostGivesTheLineCostOrTheQuantityAndReachesTheDistributions() throws Exception
    {
        MboRemote l1 = line(invoice("INV1"), 1);
        l1.setValue("unitcost", "4");
        // With linecost 100 fixed, a unit cost of 4 gives quantity 100 / 4 = 25, and every
        // distribution receives the same unit cost.
        assertEquals(25.0, l1.getDouble("invoiceqty"));
        assertEquals("4.0 4.0 4.0", costs(l1, "unitcost"));
    }

    @Test
    void theLineCostIsDistributedTotalledAndTakesTheMatchedReceipt() throws Exception
    {
        TestServer.sql("update invoiceline set invoiceqty = 8, linecost = 20 where invoicenum = 'INV1' and invoicelinenum = 3");
        MboRemote inv1 = invoice("INV1");
        MboRemote l1 = line(inv1, 1);
        l1.setValue("invoiceqty", "8", 11L);
        l1.setValue("linecost", "100");
        // 100 / 8 = 12.5.
        assertEquals(12.5, l1.getDouble("unitcost"));
        assertEquals("33.33 33.33 33.34", costs(l1, "linecost"));
        assertEquals(120.0, inv1.getDouble("pretaxtotal"));
        assertEquals(120.0, inv1.getDouble("linetotal"));
        // The line takes receipt 70007 from one of its user-matched match rows.
        assertEquals(70007, l1.getInt("matrectransid"));
        ((Invoice)inv1).getThisMboSet().save();
        // After the save, no INVOICEMATCH rows remain.
        assertTrue(server.getMboSet("INVOICEMATCH", ui).isEmpty());

        MboRemote credit = line(invoice("CR1"), 1);
        credit.setValue("linecost", "50");
        assertEquals(-50.0, credit.getDouble("linecostforui"));
        // The credit stores line and loaded cost as positive 50; the on-screen fields and the
        // single distribution show -50.
        assertEquals("50.0 -50.0", credit.getDouble("loadedcost") + " " + credit.getDouble("loadedcostforui"));
        assertEquals("-50.0", costs(credit, "linecostforui"));
    }

    @Test
    void sharesAreShownRoundedAsStoredSoTheStoredSharesAddUp() throws Exception
    {
        MboRemote inv1 = invoice("INV1");
        MboRemote split = inv1.getMboSet("INVOICELINE").add();
        split.setValue("invoicelinenum", "9");
        split.getMboSet("INVOICECOST").add().setValue("percentage", "12.5");
        split.getMboSet("INVOICECOST").add().setValue("percentage", "87.5");
        // Shares of 12.5% and 87.5% of linecost 1 each land on a half cent.
        split.setValue("linecost", "1");
        MboRemote l1 = line(inv1, 1);
        l1.setValue("unitcost", "2.5");
        l1.setValue("invoiceqty", "8");
        ((Invoice)inv1).getThisMboSet().save();
        assertEquals(1.0, TestServer.set(ui, "INVOICECOST", "invoicelinenum = 9").sum("linecost"));
        assertEquals(20.0, TestServer.set(ui, "INVOICECOST", "invoicelinenum = 1").sum("linecost"), 0.001);
    }

    @Test
    void anInvoicesReceiptsShowTheirInvoiceUnitCost() throws Exception
    {
        TestServer.sql("delete from matrectrans where matrectransid = 70007",
                "insert into matrectrans (matrectransid, issuetype, currencyunitcost, conversion, quantity) values (70007, 'RECEIPT', 2.5, 12, 12)");
        // The receipt's unit cost comes out as 2.5 * 12 = 30 against its conversion of 12.
        assertEquals(30.0, invoice("INV1").getMboSet("MATRECTRANS").getMbo(0).getDouble("invoiceunitcost"));
    }

    @Test
    void aDistributionsUnitCostGivesItsLineCostOrLocksAtZero() throws Exception
    {
        MboSetRemote costs = line(invoice("INV1"), 1).getMboSet("INVOICECOST");
        costs.setOrderBy("invoicecostid");
        costs.getMbo(0).setValue("unitcost", "3");
        // The first distribution has quantity 2, so linecost is 2 * 3 = 6.
        assertEquals(6.0, costs.getMbo(0).getDouble("linecost"));
        // This distribution has quantity 0; once its unit cost is set to 0, a later nonzero value
        // is refused.
        costs.getMbo(1).setValue("unitcost", "0");
        assertThrows(MXException.class, () -> costs.getMbo(1).setValue("unitcost", "1"));
    }

    @Test
    void theOriginalOfACreditMustBeALiveInvoiceOfTheSameVendor() throws Exception
    {
        // INV1 is an invoice rather than a credit, so it takes no original invoice.
        assertThrows(MXException.class, () -> invoice("INV1").setValue("originvoicenum", "INV2"));
        MboRemote cr1 = invoice("CR1");
        assertEquals("Invoice CAN1 has status CANCEL.", assertThrows(MXException.class, () -> cr1.setValue("originvoicenum", "CAN1")).getMessage());
        assertEquals("Invoice CR2 is of type CREDIT, not an invoice.", assertThrows(MXException.class, () -> cr1.setValue("originvoicenum", "CR2")).getMessage());
        assertThrows(MXException.class, () -> cr1.setValue("originvoicenum", "NONE"));
        cr1.setValue("originvoicenum", "INV1");
        // CR1 had no vendor and takes ACME from INV1.
        assertEquals("ACME", cr1.getString("vendor"));
        MXException e = assertThrows(MXException.class, () -> invoice("CR2").setValue("originvoicenum", "INV2"));
        assertEquals("The original invoice is from vendor OTHER, not ACME.", e.getMessage());
        MboRemote added = server.getMboSet("INVOICE", ui).add();
        added.setValue("siteid", "S");
        added.setValue("documenttype", "CREDIT");
        added.setValue("originvoicenum", "INV1");
        // After the document type changes from CREDIT to INVOICE, the same original invoice is
        // refused.
        added.setValue("documenttype", "INVOICE");
        assertThrows(MXException.class, () -> added.setValue("originvoicenum", "INV1"));
    }
}
