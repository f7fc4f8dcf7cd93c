/*
 * Tests job plan material lines: they take their plan number and defaults from the owning job
 * plan, refuse to be added without one, and price themselves from inventory. The task they name is
 * checked on save, the task reference is cleared when that task is deleted, and a plan rename
 * reaches the line.
 */
package psdi.app.jobplan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

class JobMaterialTest
{
    @Test
    void materialLinesBelongToTheirJobPlanAndItsTasks() throws Exception
    {
        // JP1 has tasks 10 and 20. Item I9 in location JS has average, standard and last costs of
        // 4, 5 and 6.
        TestServer.sql("delete from jobplan", "delete from jobtask", "delete from jobmaterial", "delete from inventory where location = 'JS'",
                "insert into jobplan values ('JP1'), ('JP2')", "insert into jobtask (jpnum, jptask) values ('JP1', 10), ('JP1', 20)",
                "insert into inventory (itemnum, location, siteid, avgcost, stdcost, lastcost) values ('I9', 'JS', 'X', 4, 5, 6)");
        MXServer server = TestServer.server();
        UserInfo ui = TestServer.user();
        MboSetRemote plans = server.getMboSet("JOBPLAN", ui);
        plans.setOrderBy("jpnum");
        MboRemote jp1 = plans.getMbo(0);
        JobMaterial line = (JobMaterial)jp1.getMboSet("JOBMATERIAL").add();
        // A line added under JP1 takes its plan number, and its quantity defaults to 1.
        assertEquals("JP1 1.0", line.getString("jpnum") + " " + line.getDouble("itemqty"));
        assertFalse(line.getBoolean("directreq"));
        // Unit cost cannot be set directly on the new line.
        assertThrows(MXException.class, () -> line.setValue("unitcost", "1"));
        assertEquals("A job plan is needed to change job plan materials.",
                assertThrows(MXException.class, () -> server.getMboSet("JOBMATERIAL", ui).add()).getMessage());

        line.setValue("itemnum", "I9");
        line.setValue("location", "JS");
        line.setValue("itemqty", "3");
        // The unit cost 4 equals the inventory's average cost, and linecost is 3 * 4 = 12.
        assertEquals("4.0 12.0", line.getDouble("unitcost") + " " + line.getDouble("linecost"));
        // Copying the line into JP2's set takes JP2's plan number.
        assertEquals("JP2", line.copy(plans.getMbo(1).getMboSet("JOBMATERIAL")).getString("jpnum"));

        line.setValue("jptask", "30");
        // An unknown task is caught only when the plans are saved.
        assertEquals("jptask 30 is not a task of this job plan.", assertThrows(MXException.class, plans::save).getMessage());
        line.setValue("jptask", "20");
        jp1.getMboSet("JOBTASK").getMbo(1).delete();
        line.delete();
        line.undelete();
        // After task 20 is deleted, the undeleted line comes back with no task.
        assertTrue(line.isNull("jptask"));
        jp1.setValue("jpnum", "jp3");
        // Renaming the plan to lowercase jp3 reaches the line as JP3.
        assertEquals("JP3", line.getString("jpnum"));
    }
}
