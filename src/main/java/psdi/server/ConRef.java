/*
 * Wraps one JDBC connection so it can be shared, and forwards every Connection method unchanged to
 * the wrapped connection. It also keeps a holder count that is moved by incrementRefCount and
 * decrementRefCount, a database session id fetched once by getSPID, and a validity check that
 * turns driver errors into false. The class never reads the count to decide anything, so whoever
 * holds a ConRef decides what the count means and when the connection is closed.
 */
package psdi.server;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A pooled database connection with the number of holders that share it. Every JDBC call goes to
 * the wrapped connection.
 */
class ConRef implements Connection
{
    /**
     * The wrapped connection, fixed for the life of the wrapper and returned as-is by
     * getDatabaseConnection.
     */
    private final Connection con;
    /**
     * Number of current holders; it changes only through the increment and decrement methods, and
     * no bound is enforced here.
     */
    private int refCount;
    /**
     * Cached session id; it stays null until a lookup succeeds, so a failed lookup is tried again
     * on the next call.
     */
    private String spid;

    /**
     * Lets a caller create the wrapper already counted, for example with 1 when the connection is
     * handed out at once.
     */
    ConRef(Connection c, int refCount)
    {
        con = c;
        this.refCount = refCount;
    }

    /**
     * Starts with no holders.
     */
    ConRef(Connection c)
    {
        this(c, 0);
    }

    /**
     * Returns the raw connection and bypasses the wrapper, so work done on it does not go through
     * this object.
     */
    Connection getDatabaseConnection()
    {
        return con;
    }

    /** The database's own id for this session (its backend process id), read once. */
    String getSPID()
    {
        // The query runs only while nothing is cached; after one success the stored value is
        // returned without touching the database.
        if(spid == null)
            try(Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select pg_backend_pid()"))
            {
                // The query gives one row; if it gave none, getString would throw SQLException and
                // the catch below would answer "unknown".
                rs.next();
                spid = rs.getString(1);
            }
            catch(SQLException e)
            {
                // Returns without storing, so spid stays null and the next call queries again.
                return "unknown";
            }
        return spid;
    }

    /**
     * Each call moves the count by exactly one; nothing here stops it from going below zero.
     */
    void incrementRefCount() { refCount++; }
    void decrementRefCount() { refCount--; }
    int getReferenceCount() { return refCount; }

    /**
     * Uses a fixed five-second timeout, in seconds as JDBC defines it; any SQLException, such as
     * one from a closed or broken link, counts as not valid instead of propagating.
     */
    boolean isValid()
    {
        try
        {
            return con.isValid(5);
        }
        catch(SQLException e)
        {
            return false;
        }
    }

    /**
     * Closes the wrapped connection outright, whatever the holder count is, so sharers should call
     * it only when the last holder is done.
     */
    public void close() throws SQLException { con.close(); }
    /**
     * Commit and rollback act on the single underlying transaction, so they cover the uncommitted
     * work of every holder sharing this connection.
     */
    public void commit() throws SQLException { con.commit(); }
    public <T> T unwrap(Class<T> iface) throws SQLException { return con.unwrap(iface); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return con.isWrapperFor(iface); }
    public boolean getAutoCommit() throws SQLException { return con.getAutoCommit(); }
    public boolean isClosed() throws SQLException { return con.isClosed(); }
    public boolean isReadOnly() throws SQLException { return con.isReadOnly(); }
    /**
     * Unlike the package-level isValid(), this overload passes the caller's timeout and lets
     * SQLException escape.
     */
    public boolean isValid(int timeout) throws SQLException { return con.isValid(timeout); }
    public int getHoldability() throws SQLException { return con.getHoldability(); }
    public int getNetworkTimeout() throws SQLException { return con.getNetworkTimeout(); }
    public int getTransactionIsolation() throws SQLException { return con.getTransactionIsolation(); }
    public String getCatalog() throws SQLException { return con.getCatalog(); }
    public String getClientInfo(String name) throws SQLException { return con.getClientInfo(name); }
    public Properties getClientInfo() throws SQLException { return con.getClientInfo(); }
    public String getSchema() throws SQLException { return con.getSchema(); }
    public String nativeSQL(String sql) throws SQLException { return con.nativeSQL(sql); }
    public Array createArrayOf(String t, Object[] e) throws SQLException { return con.createArrayOf(t, e); }
    public Struct createStruct(String t, Object[] a) throws SQLException { return con.createStruct(t, a); }
    public Blob createBlob() throws SQLException { return con.createBlob(); }
    public Clob createClob() throws SQLException { return con.createClob(); }
    public NClob createNClob() throws SQLException { return con.createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return con.createSQLXML(); }
    public CallableStatement prepareCall(String sql) throws SQLException { return con.prepareCall(sql); }
    public CallableStatement prepareCall(String sql, int a, int b) throws SQLException { return con.prepareCall(sql, a, b); }
    public CallableStatement prepareCall(String sql, int a, int b, int c) throws SQLException { return con.prepareCall(sql, a, b, c); }
    public DatabaseMetaData getMetaData() throws SQLException { return con.getMetaData(); }
    public PreparedStatement prepareStatement(String sql) throws SQLException { return con.prepareStatement(sql); }
    public PreparedStatement prepareStatement(String sql, int k) throws SQLException { return con.prepareStatement(sql, k); }
    public PreparedStatement prepareStatement(String sql, int a, int b) throws SQLException { return con.prepareStatement(sql, a, b); }
    public PreparedStatement prepareStatement(String sql, int a, int b, int c) throws SQLException { return con.prepareStatement(sql, a, b, c); }
    public PreparedStatement prepareStatement(String sql, int[] k) throws SQLException { return con.prepareStatement(sql, k); }
    public PreparedStatement prepareStatement(String sql, String[] k) throws SQLException { return con.prepareStatement(sql, k); }
    public SQLWarning getWarnings() throws SQLException { return con.getWarnings(); }
    public void clearWarnings() throws SQLException { con.clearWarnings(); }
    public Savepoint setSavepoint() throws SQLException { return con.setSavepoint(); }
    public Savepoint setSavepoint(String name) throws SQLException { return con.setSavepoint(name); }
    public void releaseSavepoint(Savepoint s) throws SQLException { con.releaseSavepoint(s); }
    public void rollback() throws SQLException { con.rollback(); }
    public void rollback(Savepoint s) throws SQLException { con.rollback(s); }
    public Statement createStatement() throws SQLException { return con.createStatement(); }
    public Statement createStatement(int a, int b) throws SQLException { return con.createStatement(a, b); }
    public Statement createStatement(int a, int b, int c) throws SQLException { return con.createStatement(a, b, c); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { return con.getTypeMap(); }
    public void setTypeMap(Map<String, Class<?>> m) throws SQLException { con.setTypeMap(m); }
    public void abort(Executor e) throws SQLException { con.abort(e); }
    public void setAutoCommit(boolean b) throws SQLException { con.setAutoCommit(b); }
    public void setCatalog(String c) throws SQLException { con.setCatalog(c); }
    public void setClientInfo(String n, String v) throws SQLClientInfoException { con.setClientInfo(n, v); }
    public void setClientInfo(Properties p) throws SQLClientInfoException { con.setClientInfo(p); }
    public void setHoldability(int h) throws SQLException { con.setHoldability(h); }
    public void setNetworkTimeout(Executor e, int ms) throws SQLException { con.setNetworkTimeout(e, ms); }
    public void setReadOnly(boolean b) throws SQLException { con.setReadOnly(b); }
    public void setSchema(String s) throws SQLException { con.setSchema(s); }
    public void setTransactionIsolation(int level) throws SQLException { con.setTransactionIsolation(level); }
}
