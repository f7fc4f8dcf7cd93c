package psdi.app.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import psdi.TestServer;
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
    void movingPublishesTheOrganizationAndRestoringPutsTheStartingPairBack() throws Exception
    {
        TestServer.sql("delete from site where siteid like 'NS%'", "delete from organization where orgid like 'NORG%'",
                "insert into organization (orgid) values ('NORG1'), ('NORG2')",
                "insert into site (siteid, orgid) values ('NS1', 'NORG1'), ('NS2', 'NORG2')");
        MXServer server = TestServer.server();
        UserInfo ui = TestServer.user();
        ui.setOrganization("NORG1");
        ui.setSite("NS1");
        SiteService site = (SiteService)server.lookup("SITE");
        site.restart();
        site.getOrgForSite("NS1", ui);
        OrganizationSet orgs = (OrganizationSet)server.getMboSet("ORGANIZATION", ui);
        orgs.setWhere("orgid like 'NORG%'");
        orgs.setOrderBy("orgid");

        orgs.moveFirst();
        assertPair(ui, "NORG1", "NS1");
        orgs.moveNext();
        assertPair(ui, "NORG2", "NS2");
        assertNull(orgs.moveNext());
        assertPair(ui, "NORG1", "NS1");
        orgs.moveLast();
        assertPair(ui, "NORG2", "NS2");
        orgs.reset();
        assertPair(ui, "NORG1", "NS1");
        orgs.moveTo(1);
        orgs.clear();
        assertPair(ui, "NORG1", "NS1");
        orgs.moveTo(1);
        orgs.remove();
        assertPair(ui, "NORG1", "NS1");
    }
}
