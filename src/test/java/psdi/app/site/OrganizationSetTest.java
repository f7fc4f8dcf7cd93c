/*
 * Checks how moving through an organization set changes the organization and site held on the
 * user's UserInfo. Each test builds its own organizations and sites and restarts the site service
 * so its site-to-organization map is read again. It then moves the set and compares the resulting
 * pair with assertPair.
 */
package psdi.app.site;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;

class OrganizationSetTest
{
    private static void assertPair(UserInfo ui, String org, String site)
    {
        assertEquals(org, ui.getOrganization());
        assertEquals(site, ui.getSite());
    }

    @Test
    void onAFreshSignInMovingPublishesTheOrganizationAndResetPutsTheStartingPairBack() throws Exception
    {
        TestServer.sql("delete from siteuser where siteid like 'NS%'", "delete from site where siteid like 'NS%'",
                "delete from organization where orgid like 'NORG%'");
        MXServer server = TestServer.server();
        MboSetRemote created = server.getMboSet("ORGANIZATION", TestServer.user());
        for(int i = 1; i <= 2; i++)
        {
            MboRemote org = created.add();
            org.setValue("orgid", "NORG" + i);
            org.getMboSet("SITE").add().setValue("siteid", "NS" + i);
        }
        created.save();
        // With a site only in NORG2, the user's login organization becomes NORG2, even though the
        // sign-in below asks for NORG1 and NS1.
        TestServer.sql("insert into siteuser (siteid, username) values ('NS2', 'psdi')");
        ((SiteService)server.lookup("SITE")).restart();
        try
        {
            UserInfo ui = TestServer.user("NORG1", "NS1");
            assertEquals("NORG2", ui.getLoginOrganization());
            OrganizationSet orgs = (OrganizationSet)server.getMboSet("ORGANIZATION", ui);
            orgs.setWhere("orgid like 'NORG%'");
            orgs.setOrderBy("orgid");
            // In orgid order, row 1 is NORG2, so moving there puts NORG2 and its site NS2 on the
            // user.
            orgs.moveTo(1);
            assertPair(ui, "NORG2", "NS2");
            // Reset returns the user to the pair given at sign-in.
            orgs.reset();
            assertPair(ui, "NORG1", "NS1");
        }
        finally
        {
            // The siteuser row is removed even when an assertion fails, so no other test sees the
            // extra site.
            TestServer.sql("delete from siteuser where siteid like 'NS%'");
        }
    }

    @Test
    void movingToAnOrganizationWhoseIdBeginsAnothersPublishesASiteOfItsOwn() throws Exception
    {
        TestServer.sql("delete from site where siteid like 'PS%'", "delete from organization where orgid like 'PORG%'",
                "insert into organization (orgid) values ('PORG'), ('PORGX')",
                "insert into site (siteid, orgid) values ('PS1', 'PORGX'), ('PS2', 'PORGX')");
        MXServer server = TestServer.server();
        SiteService sites = (SiteService)server.lookup("SITE");
        sites.restart();
        // The lookup loads the map, so getSiteOrgList shows the order in which the sites were
        // read.
        sites.getOrgForSite("PS1", TestServer.user());
        String list = sites.getSiteOrgList();
        // the site listed later takes PORG, so PORGX's entry stands before it
        String own = list.indexOf("PS1=") < list.indexOf("PS2=") ? "PS2" : "PS1";
        // After this update, PORGX keeps the earlier-listed site and PORG gets the later one.
        TestServer.execute("update site set orgid = 'PORG' where siteid = ?", own);
        sites.restart();
        UserInfo ui = TestServer.user("NORG1", "NS1");
        sites.getOrgForSite("PS1", ui);
        OrganizationSet orgs = (OrganizationSet)server.getMboSet("ORGANIZATION", ui);
        orgs.setWhere("orgid = 'PORG'");
        orgs.moveTo(0);
        // The site put on the user must be PORG's own site, not the earlier PORGX site whose
        // organization id begins with PORG.
        assertPair(ui, "PORG", own);
    }
}
