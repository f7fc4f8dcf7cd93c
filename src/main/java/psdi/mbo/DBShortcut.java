package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import psdi.security.ConnectionKey;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Runs SQL on a pooled connection of its own for the user, apart from the connection the user's
 * sets save on, so what it commits is stored at once.
 */
public class DBShortcut
{
    private DBManager db;
    private ConnectionKey key;
    private Connection con;
    private Statement statement;

    public void connect(ConnectionKey userKey) throws SQLException, RemoteException
    {
        db = MXServer.getMXServer().getDBManager();
        key = new ConnectionKey(userKey.getLoginUserName());
        con = db.getConnection(key);
        if(con == null)
            throw new SQLException("no database connection");
        statement = con.createStatement();
    }

    public ResultSet executeQuery(String sql) throws SQLException
    {
        return statement.executeQuery(sql);
    }

    /** Runs an update, insert or delete with the SqlFormat's values as parameters; the kind is not used. */
    public void execute(int kind, SqlFormat sql) throws SQLException, MXException, RemoteException
    {
        List<Object> params = new ArrayList<>();
        try(PreparedStatement ps = con.prepareStatement(sql.format(params)))
        {
            MboSet.setParams(ps, params);
            ps.executeUpdate();
        }
    }

    public void commit() throws SQLException
    {
        con.commit();
    }

    /** Rolls back what was not committed and gives the connection back; safe after a failed connect. */
    public void close()
    {
        try
        {
            if(statement != null)
                statement.close();
            if(con != null)
                con.rollback();
        }
        catch(SQLException ignored) { }
        if(con != null)
            db.freeConnection(key);
        con = null;
        statement = null;
    }
}
