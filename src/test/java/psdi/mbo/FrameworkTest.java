/*
 * Covers framework rules the other tests rely on. Sets joined in one transaction save together or
 * fail together. SqlFormat binds record values, indexes and yes/no words into SQL text. MaxType,
 * MXFormat and MXMath convert and compute values. clean() deletes the rows these tests create
 * before each one, and vars() opens a MAXVARS set with the given where clause.
 */
package psdi.mbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXMath;
import psdi.util.MaxType;

/** The rules of records, sets, SQL binding, settings variables and values that every job rests on. */
class FrameworkTest
{
    private MXServer server;
    private UserInfo ui;

    @BeforeEach
    void clean() throws Exception
    {
        TestServer.sql("delete from maxvars where varname like 'TV%'", "delete from site where siteid like 'FS%'",
                "delete from organization where orgid like 'FORG%'");
        server = TestServer.server();
        ui = TestServer.user();
    }

    private MboSetRemote vars(String where) throws Exception
    {
        MboSetRemote set = server.getMboSet("MAXVARS", ui);
        set.setWhere(where);
        return set;
    }

    @Test
    void theSetsOfOneTransactionSaveTogetherOrNotAtAll() throws Exception
    {
        TestServer.sql("insert into organization (orgid) values ('FORG2')");
        MboSetRemote orgs = server.getMboSet("ORGANIZATION", ui);
        orgs.setWhere("orgid = 'FORG2'");
        MboSetRemote var = vars("1=2");
        // Joining the MAXVARS set to the organization set's transaction makes orgs.save write both
        // sets' changes.
        var.setMXTransaction(orgs.getMXTransaction());
        var.add().setValue("varname", "tvd");
        orgs.getMbo(0).setValue("basecurrency1", "usd");
        // This record is left without a varname, and it makes the joint save throw.
        MboRemote bad = var.add();
        assertThrows(MXException.class, orgs::save);
        MboSetRemote fresh = server.getMboSet("ORGANIZATION", ui);
        fresh.setWhere("orgid = 'FORG2'");
        // Neither change reached the database: the currency is still empty and no TVD var exists.
        assertEquals("", fresh.getMbo(0).getString("basecurrency1"));
        assertEquals(0, vars("varname = 'TVD'").count());
        // With the bad record deleted, the same transaction saves both pending changes.
        bad.delete();
        orgs.save();
        fresh.reset();
        // The value is stored uppercase: usd becomes USD.
        assertEquals("USD", fresh.getMbo(0).getString("basecurrency1"));
        assertEquals(1, vars("varname = 'TVD'").count());
    }

    @Test
    void sqlFormatBindsRecordValuesIndexesAndYesNo() throws Exception
    {
        MboRemote v = vars("1=2").add();
        v.setValue("varvalue", "it's");
        SqlFormat sf = new SqlFormat(v, "varvalue = :varvalue and x = :YES and y = :no and t = '10:30' and n = :1 and c::text = :2");
        sf.setObject(1, "MAXVARS", "maxvarsid", "7");
        // Quotes in the value are doubled, and :YES and :no bind as true and false in either case.
        // The ':30' inside quotes and the :: cast stay as written. :1 takes the value given to
        // setObject, and the unset :2 becomes null.
        assertEquals("varvalue = 'it''s' and x = true and y = false and t = '10:30' and n = 7 and c::text = null", sf.format());
    }

    @Test
    void valuesConvertByTypeAndDecimalArithmeticIsExact() throws Exception
    {
        Locale l = Locale.US;
        TimeZone tz = TimeZone.getTimeZone("UTC");
        assertEquals("ABC", new MaxType(l, tz, 1, "abc").asString());
        // Type numbers are passed as the framework defines them. The asserts show that 1
        // uppercases, an empty value gives a null object, 8 keeps the scale it is given, and 6
        // rejects 'x'.
        assertNull(new MaxType(l, tz, 0, "").asObject());
        MaxType amount = new MaxType(l, tz, 8, "12.5");
        amount.setScale(2);
        assertEquals("12.50", amount.asString());
        assertThrows(MXException.class, () -> new MaxType(l, tz, 6, "x"));
        Date d = new Date(1_700_000_000_000L);
        // A date written and read back with the same locale and zone comes back equal to the
        // millisecond.
        assertEquals(d, MXFormat.stringToDateTime(MXFormat.dateTimeToString(d, l, tz), l, tz));
        // The arithmetic is decimal-exact: 5 × 1.20 = 6.0, 100 − 66.66 = 33.34, and 24 × 1.5 / 12
        // = 3.0, with no binary rounding left over.
        assertEquals(6.0, MXMath.multiply(5, 1.20));
        assertEquals(33.34, MXMath.subtract(100, 66.66));
        assertEquals(3.0, MXMath.divide(MXMath.multiply(24, 1.5), 12));
    }
}
