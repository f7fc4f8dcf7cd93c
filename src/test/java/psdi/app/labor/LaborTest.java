/*
 * Exercises labor transactions and service receipts against the database. Before each test, data()
 * inserts two financial periods and a few purchase-order lines. labor() sets the site's
 * CHECKFPONSTARTDATE value and then adds a new LABTRANS record. The tests check which date must
 * fall in an open period, what a chosen PO line fills in, and how a receipt's quantity to receive
 * drives its quantity and line cost.
 */
package psdi.app.labor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

class LaborTest
{
    private MXServer server;
    private UserInfo ui;

    @BeforeEach
    void data() throws Exception
    {
        // FP2 has a fifth value that FP1 leaves null, and the tests below treat dates inside FP2
        // as falling in no open period. The PO line with a null ponum is what the line list offers
        // once the record's ponum is cleared.
        TestServer.sql("delete from financialperiods", "delete from labtrans", "delete from servrectrans",
                "delete from poline where ponum in ('P7', 'P8')",
                "insert into financialperiods values ('FP1', 'LO', '2026-01-01', '2026-02-01', null), ('FP2', 'LO', '2026-02-01', '2026-03-01', '2026-03-05')",
                "insert into poline (ponum, polinenum, siteid, service, receiptscomplete, prorateservice, unitcost, gldebitacct) values"
                        + " ('P7', 1, 'LS', true, false, false, 40, 'G-1'), ('P7', 2, 'LS', true, true, false, 40, 'G-2'),"
                        + " ('P7', 3, 'LS', false, false, false, 40, 'G-3'), (null, 9, 'LS', true, false, false, 1, null)");
        server = TestServer.server();
        ui = TestServer.user("LO", "LS");
    }

    private MboRemote labor(String check) throws Exception
    {
        // The setting is written before the record is added, so each new record works under the
        // value its caller passed.
        TestServer.settings("LS", "CHECKFPONSTARTDATE", check);
        return server.getMboSet("LABTRANS", ui).add();
    }

    @Test
    void theSettingChoosesWhichDateMustFallInAnOpenPeriod() throws Exception
    {
        MboRemote zero = labor("0");
        zero.setValue("enterdate", "2026-01-15");
        assertEquals("FP1", zero.getString("financialperiod"));
        // With the setting at 0, the enter date is checked: a February enter date is refused,
        // while a February start date still passes.
        assertEquals("The date is in no open financial period.", assertThrows(MXException.class, () -> zero.setValue("enterdate", "2026-02-15")).getMessage());
        zero.setValue("startdate", "2026-02-15");

        MboRemote one = labor("1");
        one.setValue("enterdate", "2026-02-15");
        // With the setting at 1, the start date is checked instead, and it also picks the period:
        // a January start date gives FP1 even though the enter date is in February.
        assertThrows(MXException.class, () -> one.setValue("startdate", "2026-02-15"));
        one.setValue("startdate", "2026-01-10");
        assertEquals("FP1", one.getString("financialperiod"));
    }

    @Test
    void aPoLineGivesThePayRateAndCreditAccount() throws Exception
    {
        MboRemote lt = labor("0");
        lt.setValue("exchangerate", "1.25");
        lt.setValue("ponum", "P7");
        lt.setValue("polinenum", "1");
        // The pay rate is the line's unit cost times the exchange rate (40 × 1.25 = 50.0), and the
        // credit account is the line's debit account G-1.
        assertEquals("50.0 G-1", lt.getDouble("payrate") + " " + lt.getString("glcreditacct"));
        FldLabTransPOLineNum field = new FldLabTransPOLineNum(((LabTrans)lt).getMboValue("polinenum"));
        MboSetRemote offered = field.getList();
        assertEquals(1, offered.count());
        assertEquals(1, offered.getMbo(0).getInt("polinenum"));
        lt.setValueNull("ponum", 0L);
        assertEquals(9, field.getList().getMbo(0).getInt("polinenum"));
    }

    @Test
    void aServiceReceiptsQuantityToReceiveBecomesItsQuantity() throws Exception
    {
        TestServer.sql("insert into servrectrans (quantity, currencyunitcost) values (3, 12.5)");
        MboRemote receipt = server.getMboSet("SERVRECTRANS", ui).getMbo(0);
        assertEquals(3.0, receipt.getDouble("qtytoreceive"));
        receipt.setValue("qtytoreceive", "4");
        // The line cost follows the new quantity: 4 × 12.5 = 50.0.
        assertEquals("4.0 50.0", receipt.getDouble("quantity") + " " + receipt.getDouble("currencylinecost"));
    }
}
