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
