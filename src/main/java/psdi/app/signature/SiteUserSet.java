/*
 * Set of site users that finds the labor record of a user name in the organization of the current
 * user's effective site.
 */
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/** The users of sites (SITEUSER). */
public class SiteUserSet extends MboSet implements SiteUserSetRemote
{
    public SiteUserSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    public MboRemote getCurrentSiteLaborForUserName(String userName) throws MXException, RemoteException
    {
        UserInfo ui = getUserInfo();
        String site = ui.getEffectiveSite();
        // Labor rows are kept by organization, so the subselect maps the site to its orgid;
        // effective site S1 in organization O1 finds the user's O1 labor.
        SqlFormat where = new SqlFormat(ui, "username = :1 and orgid = (select orgid from site where siteid = :2)");
        where.setObject(1, "LABOR", "username", userName);
        where.setObject(2, "SITE", "siteid", site);
        MboSetRemote labor = MXServer.getMXServer().getMboSet("LABOR", ui);
        labor.setWhere(where);
        // Returns the first matching labor row, or null when the user has none there.
        return labor.getMbo(0);
    }
}
