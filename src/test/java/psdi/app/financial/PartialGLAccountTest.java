/*
 * Checks how ACCOUNTDEFAULTS.gldefault validates full and partial GL accounts at site GS. Each
 * phase rewrites the DISABLEGLSWITCH and GLCHECKCOA settings. With chart checking on, a partial
 * account needs a matching enabled chart row. With it off, each segment is checked against the
 * enabled GL components.
 */
package psdi.app.financial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

class PartialGLAccountTest
{
    private static void settings(String disabled, String coa) throws Exception
    {
        // All of GS's settings rows are replaced, so only these two variables exist after each
        // call.
        TestServer.settings("GS", "DISABLEGLSWITCH", disabled, "GLCHECKCOA", coa);
    }

    @Test
    void partialAccountsAreCheckedAgainstTheChartOrTheComponents() throws Exception
    {
        TestServer.sql("delete from glcomponents", "delete from chartofaccounts",
                "insert into glcomponents (glorder, compvalue, disabled) values (0, '6100', false), (0, '7000', false), (1, '200', false), (1, '300', true)",
                "insert into chartofaccounts (glaccount, disabled) values ('6100-200', false), ('6200-300', true), ('6200-400', false)");
        UserInfo ui = TestServer.user(null, "GS");
        MboRemote defaults = TestServer.server().getMboSet("ACCOUNTDEFAULTS", ui).add();

        // With DISABLEGLSWITCH at 1, even a value matching no component is stored as given.
        settings("1", "1");
        defaults.setValue("gldefault", "9999-x");
        assertEquals("9999-x", defaults.getString("gldefault"));
        settings("0", "1");
        // 6100-??? passes because enabled chart row 6100-200 matches it.
        defaults.setValue("gldefault", "6100-???");
        defaults.setValue("gldefault", "6100-200");
        assertEquals("6100-200", defaults.getString("gldefault"));
        // No chart row starts with 7000 until 7000-200 is inserted; then the same partial account
        // passes.
        assertEquals("The GL account is not valid.", assertThrows(MXException.class, () -> defaults.setValue("gldefault", "7000-???")).getMessage());
        TestServer.sql("insert into chartofaccounts (glaccount, disabled) values ('7000-200', false)");
        defaults.setValue("gldefault", "7000-???");
        // 6200-300 is in the chart but disabled.
        assertThrows(MXException.class, () -> defaults.setValue("gldefault", "6200-300"));
        settings("0", "0");
        // With the chart check off, 6100-??? needs only component 6100.
        defaults.setValue("gldefault", "6100-???");
        // 300 is disabled, 6200 is not a first-segment component, and 400 is not a component at
        // all. Each refusal leaves 6100-??? in place.
        assertThrows(MXException.class, () -> defaults.setValue("gldefault", "6100-300"));
        assertThrows(MXException.class, () -> defaults.setValue("gldefault", "6200-200"));
        assertEquals("6100-???", defaults.getString("gldefault"));
        assertThrows(MXException.class, () -> defaults.setValue("gldefault", "6100-400"));
        // Adding 400 at order 1 makes 6100-400 valid.
        MboSetRemote components = TestServer.server().getMboSet("GLCOMPONENTS", ui);
        MboRemote added = components.add();
        added.setValue("glorder", "1");
        added.setValue("compvalue", "400");
        components.save();
        defaults.setValue("gldefault", "6100-400");
        assertEquals("6100-400", defaults.getString("gldefault"));
    }
}
