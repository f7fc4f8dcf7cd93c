/*
 * Tests workflow sub-process nodes and the cron task that starts processes on waiting records.
 * processes() rebuilds a small process graph before each test. Node 10 of MAIN calls TWO, whose
 * enabled revision 2 calls THREE. THREE's node calls process 4, which has no row. SELF calls
 * itself, and node 60 calls the disabled OFF. node() fetches a sub-process node by nodeid, and
 * errors() joins the messages wfValidate collects, ending each with '|'.
 */
package psdi.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXLogger;

class WorkflowTest
{
    private MXServer server;
    private UserInfo ui;

    @BeforeEach
    void processes() throws Exception
    {
        TestServer.sql("delete from wfprocess", "delete from wfnode", "delete from wfsubprocess", "delete from wfinstance",
                "delete from workorder", "delete from labor", "delete from maxvars where varname = 'WFSUBPROCESS' and siteid = 'WS'",
                "insert into wfprocess (processid, processrev, processname, description, objectname, enabled) values"
                        + " (1, 1, 'MAIN', 'Main', 'WORKORDER', true), (2, 1, 'TWO', 'Two old', 'WORKORDER', false),"
                        + " (2, 2, 'TWO', 'Two', 'WORKORDER', true), (3, 1, 'THREE', 'Three', 'WORKORDER', true),"
                        + " (5, 1, 'SELF', 'Self', 'WORKORDER', true), (6, 1, 'OFF', 'Off', 'WORKORDER', false)",
                "insert into wfnode values (10, 'Call2', 'calls two'), (20, 'Call3', 'calls three'), (30, 'Call4', 'calls four'),"
                        + " (50, 'Call5', 'calls itself'), (60, 'Call6', 'calls off')",
                "insert into wfsubprocess (processid, processrev, nodeid, subprocid) values (1, 1, 10, 2), (2, 2, 20, 3), (3, 1, 30, 4),"
                        + " (5, 1, 50, 5), (1, 1, 60, 6)",
                "insert into wfinstance (maintbname, processid, revision, active) values ('WORKORDER', 1, 1, true)",
                "insert into workorder (wonum, status) values ('WF1', 'WAPPR'), ('WF2', 'WAPPR'), ('WF3', 'APPR')",
                "insert into wfinstance (maintbname, ownerkey, processid, revision, active) values ('WORKORDER', 'WF2', 1, 1, true)",
                "insert into labor (laborcode, orgid, username, pagepin) values ('PSDI', 'WO1', 'psdi', 'psdi@example.test')");
        server = TestServer.server();
        ui = TestServer.user(null, "WS");
    }

    private WFSubProcess node(int nodeid) throws Exception
    {
        MboSetRemote nodes = server.getMboSet("WFSUBPROCESS", ui);
        // Each nodeid appears only once in the data, so row 0 is that node.
        nodes.setQbe("nodeid", Integer.toString(nodeid));
        return (WFSubProcess)nodes.getMbo(0);
    }

    private String errors(int nodeid) throws Exception
    {
        Vector errors = new Vector();
        node(nodeid).wfValidate(errors);
        StringBuilder s = new StringBuilder();
        for(Object e : errors)
            s.append(((MXException)e).getMessage()).append('|');
        return s.toString();
    }

    @Test
    void subProcessNodesValidateAndFindTheirProcesses() throws Exception
    {
        // Process 4 has no row, so node 30 has no revision to run.
        assertEquals("Node Call4 (calls four): the sub-process has no usable revision.|", errors(30));
        // After the self-call error, the node also lists process SELF's own errors, so only the
        // start of the text is checked.
        assertTrue(errors(50).startsWith("Node Call5 (calls itself): a process cannot call itself.|Node Call5 (calls itself) calls process SELF"));
        // A called process's errors are nested: node 20's line is followed by the error from
        // THREE's node 30.
        assertEquals("Node Call3 (calls three) calls process THREE (Three), which has these errors:|"
                + "Node Call4 (calls four): the sub-process has no usable revision.|", errors(20));
        TestServer.sql("insert into maxvars (varname, varvalue, siteid) values ('WFSUBPROCESS', '6', 'WS')");
        // With this var in place for site WS, node 60, which calls the disabled OFF, reports that
        // the sub-process has no usable revision.
        assertEquals("Node Call6 (calls off): the sub-process has no usable revision.|", errors(60));
        assertTrue(errors(50).startsWith("Node Call5 (calls itself): a process cannot call itself.|"));

        WFSubProcess call2 = node(10);
        // getProcess gives TWO's revision 1, while getEnabledWFProcess gives revision 2, the
        // enabled one.
        assertEquals("Two old", call2.getProcess().getString("description"));
        assertEquals("Two", call2.getEnabledWFProcess().getString("description"));
        Hashtable list = new Hashtable();
        call2.buildSubProcessList(list);
        // The only key collected is 3, the process THREE.
        assertEquals("[3]", list.keySet().toString());
    }

    @Test
    void theCronTaskStartsTheProcessOnWaitingRecordsAndReportsFailures() throws Exception
    {
        // The task reads its object, key column and where clause from settings under mxe.wftest,
        // which matches the name WFTest set below.
        server.getConfig().setProperty("mxe.wftest.object", "WORKORDER");
        server.getConfig().setProperty("mxe.wftest.key", "wonum");
        server.getConfig().setProperty("mxe.wftest.where", "status = 'WAPPR'");
        WFStartCronTask task = new WFStartCronTask();
        task.setName("WFTest");
        task.init();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MXLogger oldLog = MXServer.out;
        // Logging goes to a buffer at level 3 so the summary lines can be checked. The old logger
        // is put back in finally.
        MXServer.out = new MXLogger(new PrintStream(out), 3);
        try
        {
            task.cronAction();
        }
        finally
        {
            MXServer.out = oldLog;
        }
        // Of the two WAPPR orders, only one is counted; WF2 is the one that already has an active
        // instance.
        assertTrue(out.toString().contains("Records Found: 1"), out.toString());
        assertTrue(out.toString().contains("Bad Records:   0"), out.toString());
        MboSetRemote started = server.getMboSet("WFINSTANCE", ui);
        started.setWhere("ownerkey = 'WF1' and active");
        assertEquals(1, started.count());

        // A user with no labor row gets the fallback address.
        assertEquals("admin@localhost", task.getEMailAddr("nobody"));
        // With a site in WO1, the organization of psdi's labor row, the lookup finds the address
        // stored in that row.
        TestServer.sql("delete from siteuser where username = 'psdi'", "insert into siteuser (siteid, username) values ('WS', 'psdi')",
                "insert into site (siteid, orgid) values ('WS', 'WO1') on conflict do nothing");
        assertEquals("psdi@example.test", task.getEMailAddr("psdi"));
    }
}
