/*
 * Tests the site service's cached site-to-organization lookup, its retry after a failed load, and
 * the relations between organizations and sites. organizationsAndSites runs once for the class. It
 * saves two organizations and three sites, one of them disabled, then restarts the service so the
 * cache starts empty. All tests share the static server, user and service fields.
 */
package psdi.app.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

class SiteServiceTest
{
    private static MXServer server;
    private static UserInfo ui;
    private static SiteService site;

    /**
     * The record is cast to Mbo to reach the setValue that takes an access flag. The ids are given
     * in lowercase and come back uppercase in the assertions.
     */
    private static MboRemote addSite(MboSetRemote sites, String siteid, String orgid, boolean disabled) throws Exception
    {
        Mbo s = (Mbo)sites.add();
        s.setValue("siteid", siteid);
        s.setValue("orgid", orgid);
        s.setValue("disabled", disabled, 0L);
        return s;
    }

    @BeforeAll
    static void organizationsAndSites() throws Exception
    {
        TestServer.sql("delete from site where siteid like 'TS%'", "delete from organization where orgid like 'TORG%'");
        server = TestServer.server();
        ui = TestServer.user();
        MboSetRemote orgs = server.getMboSet("ORGANIZATION", ui);
        orgs.add().setValue("orgid", "torg1");
        orgs.add().setValue("orgid", "torg2");
        orgs.save();
        MboSetRemote sites = server.getMboSet("site", ui);
        addSite(sites, "tsa", "torg1", false);
        addSite(sites, "tsb", "torg1", true);
        addSite(sites, "tsc", "torg2", false);
        sites.save();
        site = (SiteService)server.lookup("SITE");
        site.restart();
    }

    @Test
    void looksUpTheOrganizationOfASiteThroughItsCache() throws Exception
    {
        // A null list before any lookup shows the cache is filled by the first getOrgForSite, not
        // by restart.
        assertNull(site.getSiteOrgList());
        assertEquals("TORG1", site.getOrgForSite("tsa", ui));
        // An unknown site gives null, not an exception.
        assertNull(site.getOrgForSite("TSX", ui));
        assertTrue(site.getSiteOrgList().contains("TSC=TORG2"));
        assertTrue(site.orgHasASite("TORG2", ui));
        assertFalse(site.orgHasASite("TORG9", ui));

        MboSetRemote sites = server.getMboSet("SITE", ui);
        addSite(sites, "tsd", "torg2", false);
        sites.save();
        // A site saved after the cache was loaded is still found.
        assertEquals("TORG2", site.getOrgForSite("TSD", ui));
    }

    @Test
    void aLoadThatFailsIsTriedAgainOnTheNextLookup() throws Exception
    {
        site.restart();
        // Renaming the table makes the next load fail. The lock timeout limits how long the rename
        // may wait for locks held by other sessions.
        TestServer.sql("set lock_timeout = '10s'", "alter table site rename to site_away");
        try
        {
            assertThrows(MXException.class, () -> site.getOrgForSite("TSA", ui));
        }
        finally
        {
            // The table is renamed back in finally, so later tests still have it even if the
            // assertion fails.
            TestServer.sql("alter table site_away rename to site");
        }
        // The failed load left nothing cached, so this lookup loads again and finds TORG1.
        assertEquals("TORG1", site.getOrgForSite("TSA", ui));
    }

    @Test
    void itsRelationsJoinOrganizationsAndSites() throws Exception
    {
        MboSetRemote orgs = server.getMboSet("ORGANIZATION", ui);
        orgs.setQbeExactMatch(true);
        orgs.setQbe("orgid", "TORG1");
        MboRemote org = orgs.getMbo(0);
        // The SITE relation lists both of TORG1's sites, while enabledsite leaves out the disabled
        // TSB.
        assertEquals(2, org.getMboSet("SITE").count());
        MboSetRemote enabled = org.getMboSet("enabledsite");
        assertEquals(1, enabled.count());
        assertEquals("TSA", enabled.getMbo(0).getString("siteid"));
        assertEquals("TORG1", enabled.getMbo(0).getString("organization.orgid"));
    }
}
