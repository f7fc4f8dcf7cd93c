/*
 * Exercises asset-catalog specifications on a running server. Before each test, plain SQL lays out
 * one classification PUMP with a COLOR attribute, and rotating item P100 with a RED spec. It also
 * adds equipment E1 and E3 inheriting that spec, with E3 flagged as changed, location L1 with the
 * spec, and one enabled and one disabled company. Each test then drives the objects and checks
 * defaults, cascades, generated descriptions and validation messages.
 */
package psdi.app.assetcatalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.app.equipment.EquipmentSpec;
import psdi.app.item.ItemSpec;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

class AssetCatalogTest
{
    private MXServer server;
    private UserInfo ui;

    @BeforeEach
    void catalog() throws Exception
    {
        // The rows are deleted and re-inserted for every test, so each one starts from the same
        // data whatever earlier tests saved.
        TestServer.sql("delete from classspec", "delete from itemspec", "delete from equipmentspec", "delete from locationspec",
                "delete from assetattribute", "delete from measureunit", "delete from classstructure", "delete from item",
                "delete from equipment", "delete from locations where siteid = 'AS1'", "delete from companies",
                "insert into classstructure values ('PUMP')",
                "insert into assetattribute values ('COLOR', 'ALN'), ('SIZE', 'NUMERIC')",
                "insert into classspec (classstructureid, assetattrid, itemsequence, eqsequence, locsequence, useineqdesc, attrdescprefix, cs01)"
                        + " values ('PUMP', 'COLOR', 3, 3, 3, true, 'Colour', 'c1')",
                "insert into item (itemnum, rotating, classstructureid) values ('P100', true, 'PUMP'), ('P200', false, 'PUMP'), ('P10', false, 'PUMP')",
                "insert into equipment (eqnum, itemnum, classstructureid, description) values ('E1', 'P100', 'PUMP', 'Pump'),"
                        + " ('E2', null, 'PUMP', 'Other'), ('E3', 'P100', 'PUMP', 'Spare')",
                "insert into locations (location, siteid, itemnum, classstructureid) values ('L1', 'AS1', 'P100', 'PUMP')",
                "insert into itemspec (itemnum, classstructureid, assetattrid, alnvalue, rotating, displaysequence)"
                        + " values ('P100', 'PUMP', 'COLOR', 'RED', true, 3)",
                "insert into equipmentspec (eqnum, classstructureid, assetattrid, alnvalue, displaysequence, inheritedfromitem, itemspecvalchanged)"
                        + " values ('E1', 'PUMP', 'COLOR', 'RED', 3, true, false), ('E3', 'PUMP', 'COLOR', 'RED', 3, true, true)",
                "insert into locationspec (location, siteid, classstructureid, assetattrid, alnvalue, displaysequence)"
                        + " values ('L1', 'AS1', 'PUMP', 'COLOR', 'RED', 3)",
                "insert into companies (company, disabled) values ('ACME', false), ('OLD', true)");
        server = TestServer.server();
        ui = TestServer.user();
    }

    private MboSetRemote set(String object, String where) throws Exception
    {
        return TestServer.set(ui, object, where);
    }

    @Test
    void aNewClassAttributeTakesItsDefaultsAndReachesTheSpecifiedObjects() throws Exception
    {
        // PUMP is the only classification, and adding through its CLASSSPEC set is expected to
        // fill classstructureid from it.
        MboSetRemote specs = set("CLASSSTRUCTURE", "1=1").getMbo(0).getMboSet("CLASSSPEC");
        MboRemote size = specs.add();
        assertEquals("PUMP", size.getString("classstructureid"));
        assertTrue(size.getBoolean("useineqspec") && !size.getBoolean("itemrequirevalue"));
        // The test expects 4 here, while the only existing row has eqsequence 3.
        assertEquals(4, size.getInt("eqsequence"));
        // Both values are given in lower case, and the checks below look for WEIGHT and KG. The
        // save is therefore expected to upper-case them and create the missing attribute and unit
        // rows.
        size.setValue("assetattrid", "weight");
        size.setValue("measureunitid", "kg");
        specs.save();
        assertEquals(1, set("ASSETATTRIBUTE", "assetattrid = 'WEIGHT'").count());
        assertEquals(1, set("MEASUREUNIT", "measureunitid = 'KG'").count());
        // Only P100 of the three PUMP items is expected to get the new spec.
        MboSetRemote weights = set("ITEMSPEC", "assetattrid = 'WEIGHT'");
        assertEquals(1, weights.count());
        assertEquals("P100", weights.getMbo(0).getString("itemnum"));
        // Both equipment rows on item P100 are expected to get the spec, and so is location L1.
        assertEquals(2, set("EQUIPMENTSPEC", "assetattrid = 'WEIGHT' and eqnum in ('E1', 'E3')").count());
        assertEquals(1, set("LOCATIONSPEC", "assetattrid = 'WEIGHT' and location = 'L1'").count());
        // Adding a class attribute from a set with no owning classification must fail with this
        // message.
        MXException e = assertThrows(MXException.class, () -> server.getMboSet("CLASSSPEC", ui).add());
        assertEquals("A class attribute can only be added to a classification.", e.getMessage());
    }

    @Test
    void aClassAttributeIsDeletedWithItsSpecsAndLocksItsColumns() throws Exception
    {
        MboSetRemote specs = set("CLASSSPEC", "1=1");
        ClassSpec color = (ClassSpec)specs.getMbo(0);
        // A plain delete is refused, but the delete overload with 2L goes through, and saving
        // removes the item, equipment and location specs with it.
        assertThrows(MXException.class, color::delete);
        color.delete(2L);
        specs.save();
        assertEquals(0, set("ITEMSPEC", "1=1").count() + set("EQUIPMENTSPEC", "1=1").count() + set("LOCATIONSPEC", "1=1").count());

        // The flag splits the columns: true locks cs01 and leaves specvalue editable, and false
        // does the reverse.
        color.setColumnsReadOnly(true);
        assertThrows(MXException.class, () -> color.setValue("cs01", "x"));
        color.setValue("specvalue", "x");
        color.setColumnsReadOnly(false);
        color.setValue("cs01", "x");
        assertThrows(MXException.class, () -> color.setValue("specvalue", "y"));
    }

    @Test
    void specSetsFindValuesAndJoinDescriptionsInDisplayOrder() throws Exception
    {
        // E1 gains a SIZE spec at display sequence 1, ahead of COLOR at 3; SIZE's class row has no
        // description prefix.
        TestServer.sql("insert into classspec (classstructureid, assetattrid, useineqdesc) values ('PUMP', 'SIZE', true)",
                "insert into equipmentspec (eqnum, classstructureid, assetattrid, numvalue, displaysequence) values ('E1', 'PUMP', 'SIZE', 10, 1)");
        SpecificationMboSet specs = (SpecificationMboSet)set("EQUIPMENT", "eqnum = 'E1'").getMbo(0).getMboSet("EQUIPMENTSPECCLASS");
        assertTrue(specs.checkValueExists("alnvalue", "RED"));
        assertFalse(specs.checkValueExists("alnvalue", "BLUE"));
        assertEquals(2, specs.count());
        // In display order this gives SIZE (no prefix, so the attribute id) with 10 shown as
        // 10.00, then COLOR under its prefix Colour.
        assertEquals("SIZE 10.00, Colour RED", specs.getGeneratedDesc());
        // E3's spec is RED, so this set is empty, and an empty set gives a null description.
        assertNull(((SpecificationMboSet)set("EQUIPMENTSPEC", "eqnum = 'E3' and alnvalue is null")).getGeneratedDesc());
    }

    @Test
    void equipmentSpecsTakeDefaultsCopiesAndTheirEquipmentsKey() throws Exception
    {
        // E2 has no item, so its spec starts with nothing inherited.
        MboRemote e2 = set("EQUIPMENT", "eqnum = 'E2'").getMbo(0);
        EquipmentSpec spec = (EquipmentSpec)e2.getMboSet("EQUIPMENTSPECCLASS").add();
        assertEquals("E2", spec.getString("eqnum"));
        assertEquals(ui.getUserName(), spec.getString("changeby"));
        // Copying from the class attribute carries cs01 into es01.
        spec.addDetailInfor(e2, set("CLASSSPEC", "1=1").getMbo(0));
        assertEquals("c1", spec.getString("es01"));
        // Copying from the item spec marks the row as inherited and copies RED.
        spec.addDetailInfor(e2, set("ITEMSPEC", "1=1").getMbo(0));
        assertTrue(spec.getBoolean("inheritedfromitem"));
        assertEquals("RED", spec.getString("alnvalue"));
        // An ITEM as owner must be refused.
        assertThrows(MXException.class, () -> spec.addDetailInfor(set("ITEM", "1=1").getMbo(0), spec));
        // The text is appended to the owning equipment's description "Other".
        spec.appendDescription(" unit");
        assertEquals("Other unit", e2.getString("description"));
        // Renaming the equipment reaches its spec, upper-cased.
        e2.setValue("eqnum", "e9");
        assertEquals("E9", spec.getString("eqnum"));
        spec.delete();

        MboSetRemote loose = set("EQUIPMENTSPEC", "eqnum = 'E1'");
        MboRemote inherited = loose.getMbo(0);
        // E1's inherited spec cannot be deleted, but changing its value sets itemspecvalchanged
        // once saved.
        assertThrows(MXException.class, inherited::delete);
        inherited.setValue("alnvalue", "blue");
        loose.save();
        assertTrue(set("EQUIPMENTSPEC", "eqnum = 'E1'").getMbo(0).getBoolean("itemspecvalchanged"));
    }

    @Test
    void aRotatingItemsChangedSpecReachesItsAssetsThatKeptTheItemsValue() throws Exception
    {
        // P200 is not rotating and has no specs yet.
        MboRemote p200 = set("ITEM", "itemnum = 'P200'").getMbo(0);
        ItemSpec added = (ItemSpec)p200.getMboSet("ITEMSPEC").add();
        assertEquals("P200", added.getString("itemnum"));
        assertTrue(added.getBoolean("alleqspecusevalue"));
        added.addDetailInfor(p200, set("CLASSSPEC", "1=1").getMbo(0));
        // The display sequence comes from the class attribute's 3.
        assertEquals(3, added.getInt("displaysequence"));
        added.delete();

        // P100 gains a SIZE spec of 5, and E1 inherits it unchanged, so E1 now holds both of
        // P100's values.
        TestServer.sql("insert into itemspec (itemnum, classstructureid, assetattrid, numvalue, rotating, displaysequence)"
                + " values ('P100', 'PUMP', 'SIZE', 5, true, 4)", "insert into equipmentspec (eqnum, classstructureid, assetattrid,"
                + " numvalue, displaysequence, inheritedfromitem, itemspecvalchanged) values ('E1', 'PUMP', 'SIZE', 5, 4, true, false)");
        MboSetRemote specs = set("ITEMSPEC", "itemnum = 'P100'");
        // A rotating item's spec that equipment uses cannot be deleted.
        assertThrows(MXException.class, () -> specs.getMbo(0).delete());
        // Each of P100's two specs gets a new value in its own column: 7.5 for SIZE and green for
        // COLOR.
        for(int i = 0; i < 2; i++)
            specs.getMbo(i).setValue(specs.getMbo(i).getString("assetattrid").equals("SIZE") ? "numvalue" : "alnvalue",
                    specs.getMbo(i).getString("assetattrid").equals("SIZE") ? "7.5" : "green");
        specs.save();
        // E1 kept both item values, so both changes reach it.
        assertEquals("green", set("EQUIPMENTSPEC", "eqnum = 'E1' and assetattrid = 'COLOR'").getMbo(0).getString("alnvalue"));
        assertEquals(7.5, set("EQUIPMENTSPEC", "eqnum = 'E1' and assetattrid = 'SIZE'").getMbo(0).getDouble("numvalue"));
        // E3 keeps RED because its row was flagged as changed.
        assertEquals("RED", set("EQUIPMENTSPEC", "eqnum = 'E3'").getMbo(0).getString("alnvalue"));
        // L1 takes green but stays unflagged; only a direct edit sets its flag.
        MboSetRemote l1 = set("LOCATIONSPEC", "location = 'L1' and assetattrid = 'COLOR'");
        assertEquals("green", l1.getMbo(0).getString("alnvalue"));
        assertFalse(l1.getMbo(0).getBoolean("itemspecvalchanged"));
        l1.getMbo(0).setValue("alnvalue", "own");
        l1.save();
        assertTrue(set("LOCATIONSPEC", "location = 'L1' and assetattrid = 'COLOR'").getMbo(0).getBoolean("itemspecvalchanged"));
    }

    @Test
    void anEquipmentVendorMustBeAnEnabledCompanyUnlessTheBoardSaysOtherwise() throws Exception
    {
        // ACME is enabled, so the lower-case entry is accepted.
        MboRemote e1 = set("EQUIPMENT", "eqnum = 'E1'").getMbo(0);
        e1.setValue("vendor", "acme");
        // OLD is disabled and nobody does not exist; both are refused, and the stored vendor stays
        // ACME.
        MXException e = assertThrows(MXException.class, () -> e1.setValue("vendor", "old"));
        assertEquals("Company OLD does not exist or is disabled.", e.getMessage());
        assertThrows(MXException.class, () -> e1.setValue("vendor", "nobody"));
        assertEquals("ACME", e1.getString("vendor"));
        // While this bulletin-board post is present, the disabled company is accepted, but an
        // unknown one still fails.
        MXServer.getBulletinBoard().post("eq.ONLYENABLEDFALSE", ui);
        try
        {
            e1.setValue("vendor", "old");
            assertThrows(MXException.class, () -> e1.setValue("vendor", "nobody"));
        }
        finally
        {
            // The post is removed in finally so later tests see the default check.
            MXServer.getBulletinBoard().remove("eq.ONLYENABLEDFALSE", ui);
        }
    }
}
