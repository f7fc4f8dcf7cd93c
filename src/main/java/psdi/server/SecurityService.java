package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import psdi.app.site.SiteService;
import psdi.security.SecurityServiceRemote;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The SECURITY service. The server's users are the database's users: a user and password are good
 * when the database accepts them. The login site is the user's first SITEUSER site, and the login
 * organization the one the SITE service gives for it.
 */
public class SecurityService extends AppService implements SecurityServiceRemote
{
    public SecurityService(MXServer server) throws RemoteException
    {
        super(server);
    }

    public UserInfo authenticateUser(String user, String password, boolean flag) throws MXException, RemoteException
    {
        try(Connection check = DriverManager.getConnection(getMXServer().getConfig().getProperty("mxe.db.url"), user, password))
        {
        }
        catch(SQLException e)
        {
            throw new MXApplicationException("access", "invaliduser");
        }
        UserInfo probe = new UserInfo(user, null, null);
        String site = (String)queryValue(probe, "select s.siteid from siteuser u join site s on s.siteid = u.siteid"
                + " where u.username = ? order by s.siteid limit 1", user);
        String org = site == null ? null : ((SiteService)getMXServer().lookup("SITE")).getOrgForSite(site, probe);
        return new UserInfo(user, org, site);
    }
}
