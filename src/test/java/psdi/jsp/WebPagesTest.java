/*
 * Starts one embedded Jetty server for the class, serving JSP pages from both the main and test
 * webapp folders, and drives the pages over HTTP as a signed-in user. Before each test the
 * workorder table is reduced to WF10, and a new client is made whose cookie manager keeps the
 * session created at sign-in, so every page in the test shares that session. Results are checked
 * in the page text and by reading the work order back through the server. The last test drives
 * WorkOrderBean directly, without HTTP.
 */
package psdi.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.jsp.app.wotrack.WorkOrderBean;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** The pages in the web host, as a signed-in user reaches them. */
class WebPagesTest
{
    /**
     * Port 0 lets the system choose a free port, which page() reads back from the connector.
     */
    private static Server jetty;
    /**
     * A new client is made for each test, so no test's session cookie reaches another test.
     */
    private HttpClient http;

    @BeforeAll
    static void host() throws Exception
    {
        jetty = new Server(0);
        WebAppContext app = new WebAppContext();
        app.setContextPath("/");
        // The two folders act as one base, so test-only pages are served next to the real ones.
        app.setBaseResource(new ResourceCollection(Resource.newResource("src/main/webapp"), Resource.newResource("src/test/webapp")));
        app.setParentLoaderPriority(true);
        // Registers Jasper's initializer, and the next line starts it together with the context;
        // the JSP pages are compiled through it.
        app.setAttribute("org.eclipse.jetty.containerInitializers", List.of(new ContainerInitializer(new JettyJasperInitializer(), null)));
        app.addBean(new ServletContainerInitializersStarter(app), true);
        jetty.setHandler(app);
        jetty.start();
    }

    @AfterAll
    static void stop() throws Exception
    {
        jetty.stop();
    }

    @BeforeEach
    void signIn() throws Exception
    {
        TestServer.sql("delete from workorder", "insert into workorder (wonum, status) values ('WF10', 'APPR')");
        http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // Signing in stores the session cookie that every later page call in the test depends on.
        assertTrue(page("/login.jsp", "user=psdi&password=psdi").contains("Signed in as psdi"));
    }

    private String page(String path, String form) throws Exception
    {
        // The port is known only after start, so it is read from the first connector on each call.
        URI uri = URI.create("http://localhost:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort() + path);
        HttpRequest.Builder request = HttpRequest.newBuilder(uri);
        // A non-null form makes the request a urlencoded POST, even when the form is empty; null
        // sends a GET.
        if(form != null)
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String problemCode() throws Exception
    {
        MboSetRemote orders = TestServer.server().getMboSet("WORKORDER", TestServer.user());
        orders.setWhere("wonum = 'WF10'");
        return orders.getMbo(0).getString("problemcode");
    }

    @Test
    void theFailureReportSavesANewProblemCodeOnly() throws Exception
    {
        // The lowercase wonum in the query still finds WF10.
        assertTrue(page("/wotrack/failrep.jsp?wonum=wf10", null).contains("<span id=\"wonum\">WF10</span>"));
        // An empty POST saves nothing, so the problem code stays empty.
        page("/wotrack/failrep.jsp", "");
        assertEquals("", problemCode());
        // The accepted code is shown and saved in uppercase.
        assertTrue(page("/wotrack/failrep.jsp", "problemcode=leak").contains("<span id=\"problemcode\">LEAK</span>"));
        assertEquals("LEAK", problemCode());

        // Asks for a follow-up and cuts the new record's number out of the page's wonum span.
        String followUp = page("/wotrack/failrep.jsp?wonum=WF10", "followup=1").replaceAll("(?s).*<span id=\"wonum\">([^<]*)<.*", "$1");
        page("/wotrack/failrep.jsp?wonum=" + followUp, "problemcode=crack");
        // Exactly one work order points back to WF10 with CRACK, so the second code went to the
        // follow-up and not to WF10.
        assertEquals(1, TestServer.set(TestServer.user(), "WORKORDER", "origwonum = 'WF10' and problemcode = 'CRACK'").count());
    }

    @Test
    void theDateLookupWritesTheChosenDateToTheCallingPage() throws Exception
    {
        page("/workman/calendar.jsp", null);
        page("/workman/workdatelookup.jsp?lPopup=1", null);
        // The month parameter counts from zero: month=2 shows March.
        assertTrue(page("/workman/workdatelookup.jsp?updatecal=1&year=2027&month=2", null).contains("March 2027"));
        assertTrue(page("/workman/workdatelookup.jsp?increment=-1", null).contains("February 2027"));
        // Choosing a day sends the top window back to the calendar, which now shows that date.
        assertTrue(page("/workman/workdatelookup.jsp?select=2027;2;14", null).contains("top.window.location='/workman/calendar.jsp'"));
        assertTrue(page("/workman/calendar.jsp", null).contains("Mar 14, 2027"));
        assertTrue(page("/workman/workdatelookup.jsp?lPopup=1", null).contains("March 2027"));
        // With cancel=cancel, the choice is dropped and the calendar keeps Mar 14, 2027.
        page("/workman/workdatelookup.jsp?select=2027;5;1&cancel=cancel", null);
        assertTrue(page("/workman/calendar.jsp", null).contains("Mar 14, 2027"));
        page("/workman/workdatelookup.jsp?lPopup=1", null);
        // Any other cancel value does not cancel, so July 2 is written.
        page("/workman/workdatelookup.jsp?select=2027;6;2&cancel=no", null);
        assertTrue(page("/workman/calendar.jsp", null).contains("Jul 2, 2027"));

        page("/defaultlookup.jsp", null);
        page("/workman/workdatelookup.jsp?select=2029;6;1", null);
        // Opened after defaultlookup.jsp, the choice goes to that page's default, while its value
        // still shows the earlier calendar date.
        assertTrue(page("/defaultlookup.jsp", null).matches("(?s)default=Jul 1, 2029.* value=Jul 2, 2027.*"));
    }

    @Test
    void theBeanRaisesItsFlagsForAcceptedValuesAndGeneratesFollowUps() throws Exception
    {
        MboSetRemote orders = TestServer.server().getMboSet("WORKORDER", TestServer.user());
        orders.setWhere("wonum = 'WF10'");
        WorkOrderBean bean = new WorkOrderBean();
        bean.setMboSet(orders);
        bean.setValue(0, "problemcode", "leak");
        // An accepted value raises the change flag, and save lowers it again.
        assertTrue(bean.hasProblemCodeChanged());
        bean.save();
        assertFalse(bean.hasProblemCodeChanged());
        // With the field flagged, setting it throws, and a refused value raises no change flag.
        orders.getMbo(0).setFieldFlag("safetyplanid", 7L, true);
        assertThrows(MXException.class, () -> bean.setValue(0, "safetyplanid", "sp1"));
        assertFalse(bean.hasSafetyPlanChanged());

        assertTrue(bean.generateFollowup());
        // The follow-up becomes the bean's current record: it points back to WF10 and has status
        // WAPPR.
        assertEquals("WF10 WAPPR", bean.getMbo().getString("origwonum") + " " + bean.getMbo().getString("status"));
        MboSetRemote none = TestServer.server().getMboSet("WORKORDER", TestServer.user());
        none.setWhere("1=2");
        bean.setMboSet(none);
        // With an empty set there is no record to follow up, so the call returns false.
        assertFalse(bean.generateFollowup());
    }
}
