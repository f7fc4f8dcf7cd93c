package psdi;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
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

    public static void sql(String... statements) throws Exception
    {
        Properties p = server().getConfig();
        try(Connection c = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
            Statement s = c.createStatement())
        {
            for(String statement : statements)
                s.execute(statement);
        }
    }
}
