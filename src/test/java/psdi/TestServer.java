package psdi;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import psdi.mbo.MboSetRemote;
import psdi.security.SecurityServiceRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;

/** The running server of the tests, its database user, and plain SQL to lay out test rows. */
public final class TestServer
{
    private TestServer()
    {
    }

    /** The settings file the server starts from. */
    public static Properties settings() throws IOException
    {
        Properties p = new Properties();
        try(FileInputStream in = new FileInputStream("mxserver.properties"))
        {
            p.load(in);
        }
        return p;
    }

    public static MXServer server() throws Exception
    {
        return MXServer.getMXServer();
    }

    public static UserInfo user() throws Exception
    {
        Properties p = server().getConfig();
        return ((SecurityServiceRemote)server().lookup("SECURITY")).authenticateUser(p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"), false);
    }

    /** A fresh sign-in whose current organization and site are the given ones. */
    public static UserInfo user(String org, String site) throws Exception
    {
        UserInfo ui = user();
        ui.setOrganization(org);
        ui.setSite(site);
        return ui;
    }

    /** The site's settings variables become the given name and value pairs. */
    public static void settings(String site, String... namesAndValues) throws Exception
    {
        execute("delete from maxvars where siteid = ?", site);
        for(int i = 0; i < namesAndValues.length; i += 2)
            execute("insert into maxvars (varname, varvalue, siteid) values (?, ?, ?)", namesAndValues[i], namesAndValues[i + 1], site);
    }

    /** A set of the object that the where clause selects. */
    public static MboSetRemote set(UserInfo ui, String object, String where) throws Exception
    {
        MboSetRemote set = server().getMboSet(object, ui);
        set.setWhere(where);
        return set;
    }

    private static Connection connect() throws Exception
    {
        Properties p = server().getConfig();
        return DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
    }

    public static void sql(String... statements) throws Exception
    {
        try(Connection c = connect(); Statement s = c.createStatement())
        {
            for(String statement : statements)
                s.execute(statement);
        }
    }

    /** Runs the statement once for each group of values, bound as its parameters. */
    public static void execute(String statement, Object... values) throws Exception
    {
        try(Connection c = connect(); PreparedStatement ps = c.prepareStatement(statement))
        {
            int n = ps.getParameterMetaData().getParameterCount();
            for(int i = 0; i < values.length; i++)
            {
                ps.setObject(i % n + 1, values[i], Types.OTHER);
                if(i % n == n - 1)
                    ps.executeUpdate();
            }
        }
    }
}
