package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.SecurityServiceRemote;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The SECURITY service. The server's users are the database's users: a user and password are good
 * when the database accepts them. The login site is the user's first SITEUSER site.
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
        DBManager db = getMXServer().getDBManager();
        Connection con = db.getSystemConnection();
        synchronized(con)
        {
            try(PreparedStatement ps = con.prepareStatement("select s.orgid, s.siteid from siteuser u"
                    + " join site s on s.siteid = u.siteid where u.username = ? order by s.siteid limit 1"))
            {
                ps.setString(1, user);
                try(ResultSet rs = ps.executeQuery())
                {
                    boolean found = rs.next();
                    UserInfo ui = new UserInfo(user, found ? rs.getString(1) : null, found ? rs.getString(2) : null);
                    con.commit();
                    return ui;
                }
            }
            catch(SQLException e)
            {
                try
                {
                    con.rollback();
                }
                catch(SQLException ignored) { }
                throw new MXApplicationException("system", "sql", new Object[] {e.getMessage()});
            }
        }
    }
}
