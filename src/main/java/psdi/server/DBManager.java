/*
 * Pools JDBC connections for a server, lending one shared connection per ConnectionKey with a
 * reference count. configure reads mxe.db.* settings, and init then fills the free pool,
 * optionally waiting on DBRetryThread when the database is unreachable, and starts
 * ConnectionPoolThread. That thread probes, refills and trims the pool about once a minute.
 * getConnection moves a connection from free into used, or opens a new one. freeConnection commits
 * it and returns it to free on the last release, and freeDBConnection rolls it back and closes it.
 * A separate system connection is kept outside both collections, and destroy must be the final
 * call.
 */
package psdi.server;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import psdi.mbo.SqlFormat;
import psdi.security.ConnectionKey;

/**
 * Idle connections sit in free with the oldest at index 0, and lent connections sit in used, keyed
 * by ConnectionKey. Each ConRef is handed back to callers as a java.sql.Connection.
 */
public class DBManager
{
    /**
     * Only the two collections are created here. init dereferences properties, so configure must
     * be called first with a non-null Properties.
     */
    public DBManager()
    {
        free = new Vector();
        used = new HashMap();
    }

    /**
     * The Properties object is stored before any check. If it is null, or mxe.db.url or
     * mxe.db.driver is missing, configure returns early and every later setting keeps its default.
     */
    public void configure(Properties properties)
    {
        this.properties = properties;
        if(properties == null)
            return;
        schemaOwner = properties.getProperty("mxe.db.schemaowner");
        if(schemaOwner == null)
            schemaOwner = "MAXIMO";
        schemaOwner = schemaOwner.trim();
        // Unlike the other string settings, the URL is stored as given, without trimming.
        urlString = properties.getProperty("mxe.db.url");
        if(urlString == null)
        {
            MXServer.err.println("DBManager Constructor called with no url property!!!");
            return;
        }
        MXServer.out.println("Connecting to database at: " + urlString);
        driverString = properties.getProperty("mxe.db.driver");
        if(driverString == null)
        {
            MXServer.err.println("DBManager Constructor called with no driver property!!!");
            return;
        }
        driverString = driverString.trim();
        userName = properties.getProperty("mxe.db.user");
        // User and password may stay null. They are passed that way to
        // DriverManager.getConnection.
        if(userName != null)
            userName = userName.trim();
        password = properties.getProperty("mxe.db.password");
        if(password != null)
            password = password.trim();
        String maxFree = properties.getProperty("mxe.db.maxFreeConnections");
        if(maxFree != null && maxFree.trim().length() > 0)
        {
            // Each numeric setting is parsed the same way, with only positive values accepted. For
            // example, ' 40 ' gives 40, while '0' or '-3' keeps the default of 30. A non-numeric
            // value throws NumberFormatException out of configure, so the settings after it are
            // not read.
            int value = (new Integer(maxFree.trim())).intValue();
            if(value > 0)
                maxFreeConnections = value;
        }
        String minFree = properties.getProperty("mxe.db.minFreeConnections");
        if(minFree != null && minFree.trim().length() > 0)
        {
            int value = (new Integer(minFree.trim())).intValue();
            if(value > 0)
                minFreeConnections = value;
        }
        String newCount = properties.getProperty("mxe.db.newConnectionCount");
        if(newCount != null && newCount.trim().length() > 0)
        {
            int value = (new Integer(newCount.trim())).intValue();
            if(value > 0)
                newConnectionCount = value;
        }
        String refCount = properties.getProperty("mxe.db.refcount");
        if(refCount != null && refCount.trim().length() > 0)
        {
            int value = (new Integer(refCount.trim())).intValue();
            if(value > 0)
                refCountInt = value;
        }
    }

    public String getSchemaOwner()
    {
        return schemaOwner;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Synchronized on this manager, the same monitor used by getSystemConnection, getLock and
     * freeLock. Unlike the user path, it does not apply the SQL Server row count.
     */
    private synchronized Connection createSystemConnection(String url, String user, String pass)
    {
        return createConnection(url, user, pass);
    }

    /**
     * Used for every pooled connection: by init, getConnectionDetail, the pool thread and the
     * retry thread. If setting the row count fails, the SQLException is swallowed and the
     * connection is still returned.
     */
    Connection createUserConnection(String url, String user, String pass)
    {
        Connection connection = null;
        try
        {
            connection = createConnection(url, user, pass);
            if(connection != null)
                setSQLServerRowCount(connection);
        }
        catch(SQLException _ex) { }
        return connection;
    }

    /**
     * Returns null if the driver class cannot be instantiated or the warnings cannot be read, closing
     * the connection in the second case. Any other failure is logged, and whatever connection was
     * opened, possibly only partly configured, is still returned.
     */
    private Connection createConnection(String url, String user, String pass)
    {
        try
        {
            // The driver class is loaded and instantiated on every call, which lets a JDBC driver
            // register itself with DriverManager. The driver field is overwritten each time.
            driver = (Driver)Class.forName(driverString).newInstance();
        }
        catch(Exception exception1)
        {
            MXServer.err.println("Couldn't register JDBC driver: " + driverString);
            exception1.printStackTrace();
            return null;
        }
        Connection connection = null;
        try
        {
            connection = DriverManager.getConnection(url, user, pass);
            // The numbers follow the java.sql.Connection constants: 0 none, 1 read uncommitted, 2
            // read committed, 4 repeatable read, 8 serializable. Serializable is the default.
            byte isolation = 8;
            String isolationName = properties.getProperty("mxe.db.transaction_isolation");
            if(isolationName != null)
            {
                if(isolationName.equalsIgnoreCase("TRANSACTION_NONE"))
                    isolation = 0;
                else
                if(isolationName.equalsIgnoreCase("TRANSACTION_READ_UNCOMMITTED"))
                    isolation = 1;
                else
                if(isolationName.equalsIgnoreCase("TRANSACTION_READ_COMMITTED"))
                    isolation = 2;
                else
                if(isolationName.equalsIgnoreCase("TRANSACTION_REPEATABLE_READ"))
                    isolation = 4;
                else
                if(isolationName.equalsIgnoreCase("TRANSACTION_SERIALIZABLE"))
                    isolation = 8;
                else
                {
                    // An unrecognised name leaves isolation at 8, which the message reports.
                    MXServer.err.println("DBManager Error: mxe.db.transaction_isolation has illegal value");
                    MXServer.err.println("\tdefaulting to java.sql.Connection.TRANSACTION_SERIALIZABLE");
                }
                connection.setTransactionIsolation(isolation);
            } else
            {
                connection.setTransactionIsolation(8);
            }
            String autoCommit = properties.getProperty("mxe.db.autocommit");
            // A missing value or "false" turns autocommit off, and "true" turns it on. Any other
            // value leaves the driver's default in place.
            if(autoCommit == null || autoCommit.equalsIgnoreCase("false"))
                connection.setAutoCommit(false);
            else
            if(autoCommit.equalsIgnoreCase("true"))
                connection.setAutoCommit(true);
            SQLWarning sqlwarning = null;
            try
            {
                for(sqlwarning = connection.getWarnings(); sqlwarning != null; sqlwarning = sqlwarning.getNextWarning())
                    MXServer.err.println("Warning: " + sqlwarning);

            }
            catch(Exception exception)
            {
                MXServer.err.println("Couldn't get to JDBC warnings! ");
                exception.printStackTrace();
                try
                {
                    connection.close();
                }
                catch(SQLException _ex) { }
                return null;
            }
            // The product name is read from the first connection that gets this far and is then
            // cached for all later connections and for validateFreeConnections.
            if(dbProductName == null)
                dbProductName = connection.getMetaData().getDatabaseProductName();
            if(dbProductName.equalsIgnoreCase("oracle"))
            {
                String dbVersion = connection.getMetaData().getDatabaseProductVersion();
                // Stored outlines are enabled only for Oracle version strings that do not start
                // with Oracle7 or Oracle8. For example, "Oracle8i ..." skips the statement.
                if(!dbVersion.startsWith("Oracle7") && !dbVersion.startsWith("Oracle8"))
                    setUseStoredOutline(connection);
            }
        }
        catch(Exception exception2)
        {
            MXServer.err.println("Couldn't connect to JDBC source: " + urlString);
            exception2.printStackTrace();
        }
        return connection;
    }

    /**
     * The statement is closed even if execute fails. The SQLException then reaches
     * createConnection's outer catch, which logs it and still returns the connection.
     */
    private void setUseStoredOutline(Connection connection)
        throws SQLException
    {
        Statement statement = connection.createStatement();
        try
        {
            statement.execute("alter session set use_stored_outlines = true");
        }
        finally
        {
            statement.close();
        }
    }

    private void setSQLServerRowCount(Connection connection)
        throws SQLException
    {
        // With the property absent, the statement is "set rowcount 0"; with mxe.db.rowcount=500 it
        // is "set rowcount 500". The product name is read from this connection's metadata rather
        // than from the cached field.
        String s = properties.getProperty("mxe.db.rowcount");
        if(s == null)
            s = "0";
        if(connection.getMetaData().getDatabaseProductName().equalsIgnoreCase("Microsoft SQL Server"))
        {
            Statement statement = connection.createStatement();
            try
            {
                statement.execute((new StringBuffer()).append("set rowcount ").append(s).toString());
            }
            finally
            {
                statement.close();
            }
        }
    }

    public String getDatabaseProductName()
    {
        // Null until a connection has been opened and its metadata read.
        return dbProductName;
    }

    /**
     * Returns true at once after a successful init. A failed init leaves initialized false, but
     * any connections already added to free stay there.
     */
    public boolean init()
    {
        if(initialized)
        {
            return true;
        } else
        {
            // Defaults to 15 initial connections. A non-numeric value throws NumberFormatException
            // out of init.
            conCount = Integer.parseInt(properties.getProperty("mxe.db.initialConnections", "15"));
            String retryValue = properties.getProperty("mxe.db.retrydbconnection");
            if(properties.getProperty("weblogic.t3.serverURL") != null)
            {
                MXServer.out.println(8, "Making T3 Connections");
                // When weblogic.t3.serverURL is set, the Properties object is stored inside itself
                // under weblogic.t3.dbprops.
                properties.put("weblogic.t3.dbprops", properties);
            }
            for(int i = 0; i < conCount; i++)
            {
                Connection connection = createUserConnection(urlString, userName, password);
                if(connection != null)
                {
                    ConRef conref = new ConRef(connection, 0);
                    free.addElement(conref);
                } else
                {
                    // Only the first failed connection triggers the retry; a connection it opens
                    // is pooled and the pool starts with what it has. Without
                    // mxe.db.retrydbconnection, or with a value of zero or below, init returns
                    // false at once.
                    if(retryValue != null)
                    {
                        int retries = 0;
                        try
                        {
                            // A non-numeric retry count stays 0, so no retry is attempted and init
                            // returns false.
                            retries = Integer.parseInt(retryValue);
                        }
                        catch(Exception _ex) { }
                        if(retries > 0)
                            try
                            {
                                // The retry thread interrupts this sleep once it connects or gives up
                                Thread thread = Thread.currentThread();
                                DBRetryThread dbretrythread = new DBRetryThread(this, retries, thread);
                                dbretrythread.start();
                                try
                                {
                                    // The wait is capped at retries + 2 minutes. For example, with
                                    // retries 3 the sleep is 300000 ms. The retry thread attempts
                                    // at about minutes 1, 2 and 3 and interrupts at about minute 4
                                    // if all fail, so the interrupt normally ends the sleep early.
                                    Thread.sleep((retries + 2) * 60 * 1000);
                                }
                                catch(InterruptedException _ex) { }
                                // Null when every retry failed or the retry thread stopped on an
                                // error.
                                connection = dbretrythread.getRetryConnection();
                            }
                            catch(Exception _ex) { }
                        if(connection != null)
                        {
                            free.addElement(new ConRef(connection, 0));
                            // The pool starts with fewer than conCount connections.
                            // ConnectionPoolThread tops it up later once it falls to the minimum.
                            break;
                        }
                    }
                    return false;
                }
            }

            SqlFormat.setDBProperties(properties);
            // The maintenance thread is started only after the initial fill succeeds, so a failed
            // init leaves no thread running.
            connectionPoolThread = new ConnectionPoolThread(this);
            connectionPoolThread.start();
            initialized = true;
            return true;
        }
    }

    /**
     * Stops the pool thread and waits for it. Closes free then used connections, logging and
     * skipping close failures, and finally drops both collections.
     */
    public synchronized void destroy()
    {
        int i = 0;
        if(connectionPoolThread != null)
        {
            connectionPoolThread.finishWork();
            try
            {
                connectionPoolThread.join();
            }
            catch(InterruptedException _ex) { }
        }
        Enumeration enumeration = free.elements();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            ConRef conref = (ConRef)enumeration.nextElement();
            try
            {
                conref.close();
            }
            catch(SQLException sqlexception)
            {
                MXServer.err.println("Error closing db connections for DBManager " + sqlexception.getMessage());
                sqlexception.printStackTrace();
            }
            i++;
        } while(true);
        ConRef conref1;
        for(Iterator iterator = used.values().iterator(); iterator.hasNext(); i++)
        {
            conref1 = (ConRef)iterator.next();
            try
            {
                conref1.close();
            }
            catch(SQLException sqlexception1)
            {
                MXServer.err.println("Error closing db connections for DBManager " + sqlexception1.getMessage());
                sqlexception1.printStackTrace();
            }
        }

        // Any pool method called after this dereferences a null collection, so nothing may use the
        // manager after destroy.
        used = null;
        free = null;
    }

    public Connection getConnection(ConnectionKey connectionkey)
    {
        Connection connection = null;
        // Serialize requests for the same key
        synchronized(getLock(connectionkey))
        {
            connection = getConnectionDetail(connectionkey);
        }
        // getLock raised the key's Lock count and this call lowers it, so the map entry is removed
        // once no caller for the key is in flight.
        freeLock(connectionkey);
        return connection;
    }

    /**
     * There are three paths. An existing entry for the key is shared and its count raised.
     * Otherwise the oldest free connection is taken after probing the pool. Otherwise a new
     * connection is opened. Returns null for a null key, or when no connection can be opened.
     */
    public Connection getConnectionDetail(ConnectionKey connectionkey)
    {
        if(connectionkey == null)
            return null;
        synchronized(used)
        {
            Object found = used.get(connectionkey);
            if(found != null)
            {
                ConRef existing = (ConRef)found;
                existing.incrementRefCount();
                MXServer.out.println(5, "Getting existing connection for user: " + connectionkey.getLoginUserName() + "  Connection spid = " + existing.getSPID() + " count = " + existing.getReferenceCount());
                // Once the key's count reaches refcount (default 100), each get logs a stack trace.
                // For example, with refcount 100, the 100th and every later get for the key
                // without a matching free is traced.
                if(existing.getReferenceCount() >= refCountInt)
                {
                    MXServer.out.println(5, "-------GetConnection source trace starts------");
                    StringWriter stringwriter = new StringWriter();
                    Exception exception = new Exception();
                    exception.printStackTrace(new PrintWriter(stringwriter));
                    MXServer.out.println(5, stringwriter.toString());
                    MXServer.out.println(5, "-------GetConnection source trace ends------");
                }
                return existing;
            }
        }
        // The probe may move the head of free to the tail or, on a lost-connection error, empty
        // free entirely, which sends this call down the new-connection path.
        validateFreeConnections();
        boolean fromFree = false;
        ConRef pooled = null;
        synchronized(free)
        {
            if(!free.isEmpty())
            {
                // Taking index 0 hands out the oldest idle connection, since every path that adds
                // to free appends at the end.
                pooled = (ConRef)free.elementAt(0);
                free.removeElementAt(0);
                fromFree = true;
            }
        }
        if(fromFree)
        {
            synchronized(used)
            {
                pooled.incrementRefCount();
                used.put(connectionkey, pooled);
            }
            MXServer.out.println(5, "Getting connection from free pool for user: " + connectionkey.getLoginUserName() + "  Connection spid = " + pooled.getSPID());
            return pooled;
        }
        Connection connection = createUserConnection(urlString, userName, password);
        if(connection == null)
            return null;
        // A new connection starts with a count of 1, while a pooled one is raised from 0 to 1 by
        // incrementRefCount.
        ConRef created = new ConRef(connection, 1);
        synchronized(used)
        {
            // The key is checked again because another caller may have registered it while this
            // connection was being opened. getConnectionDetail is public and can run outside the
            // per-key lock. The earlier entry wins and is returned with its count raised.
            Object other = used.get(connectionkey);
            if(other != null)
            {
                ((ConRef)other).incrementRefCount();
                return (ConRef)other;
            }
            used.put(connectionkey, created);
        }
        MXServer.out.println(5, "New connection for user: " + connectionkey.getLoginUserName() + "  Connection spid = " + created.getSPID());
        return created;
    }

    /**
     * Only the call that brings the count to zero and removes the key commits the connection and
     * returns it to free as a fresh ConRef with count 0. A failed commit closes and drops it instead
     * of pooling it.
     */
    public void freeConnection(ConnectionKey connectionkey)
    {
        if(connectionkey == null)
            return;
        ConRef conref = null;
        synchronized(used)
        {
            // Releasing an unknown key does nothing.
            Object found = used.get(connectionkey);
            if(found == null)
                return;
            conref = (ConRef)found;
        }
        Connection connection = null;
        boolean last = false;
        synchronized(used)
        {
            connection = conref.getDatabaseConnection();
            conref.decrementRefCount();
            if(conref.getReferenceCount() <= 0)
                last = used.remove(connectionkey, conref);
            MXServer.out.println(5, "freeConnection for user: " + connectionkey.getLoginUserName() + "  Connection spid = " + conref.getSPID() + " count = " + conref.getReferenceCount());
        }
        if(connection == null)
            return;
        if(last)
        {
            try
            {
                // The commit ends any open transaction, so the next borrower of the pooled
                // connection starts clean.
                connection.commit();
            }
            catch(SQLException _ex)
            {
                try
                {
                    connection.close();
                }
                catch(Exception _ex2) { }
                MXServer.out.println("freeConnection - discarded lost connection");
                return;
            }
            if(systemConnection != connection)
            {
                ConRef conref1 = new ConRef(connection, 0);
                synchronized(free)
                {
                    free.addElement(conref1);
                }
            }
        }
    }

    /**
     * Unlike freeConnection, the key is removed whatever its reference count, and the connection
     * is rolled back and closed rather than pooled. The first lookup is made without holding the
     * used lock.
     */
    public void freeDBConnection(ConnectionKey connectionkey)
    {
        MXServer.out.println(2, "DBManager.freeDBConnection");
        if(connectionkey == null)
            return;
        Object found = used.get(connectionkey);
        if(found == null)
            return;
        ConRef conref = (ConRef)found;
        Connection connection = conref.getDatabaseConnection();
        if(connection == null)
            return;
        try
        {
            synchronized(used)
            {
                used.remove(connectionkey);
            }
            MXServer.out.println(5, "freeDBConnection, connection removed for user: " + connectionkey.getLoginUserName() + "  Connection spid = " + conref.getSPID());
            connection.rollback();
            connection.close();
            MXServer.out.println(5, "freeDBConnection, connection closed for user: " + connectionkey.getLoginUserName() + "  Connection spid = " + conref.getSPID());
        }
        catch(SQLException sqlexception)
        {
            MXServer.out.println(5, "freeDBConnection, got exception for user: " + connectionkey.getLoginUserName() + "  Connection spid = " + conref.getSPID());
            MXServer.out.println(2, "DBManager.freeDBConnection, " + sqlexception.getMessage());
            try
            {
                // Close is attempted even when rollback or the first close failed.
                connection.close();
            }
            catch(Exception _ex) { }
        }
    }

    /**
     * Probes only the head of free by committing it. While it is being probed it is out of free,
     * so no caller can take it. A connection that passes, or fails with an error not in the
     * lost-connection lists, is put back at the tail. For example, [A, B, C] becomes [B, C, A], so
     * the next call probes B.
     */
    private void validateFreeConnections()
    {
        ConRef conref = null;
        synchronized(free)
        {
            if(free.isEmpty())
                return;
            conref = (ConRef)free.remove(0);
        }
        try
        {
            conref.commit();
        }
        catch(SQLException sqlexception)
        {
            int errorCode = sqlexception.getErrorCode();
            // Lost-connection error codes: drop the whole free pool and the system connection
            if((dbProductName.equalsIgnoreCase("oracle") && (errorCode == 1012 || errorCode == 1041 || errorCode == 3114 || errorCode == 3113 || errorCode == 17002)) || (dbProductName.equalsIgnoreCase("Microsoft SQL Server") && errorCode == 0))
            {
                MXServer.err.println("DBManager.validateFreeConnections() ; re-establishing connections...");
                synchronized(free)
                {
                    try
                    {
                        conref.getDatabaseConnection().close();
                        if(systemConnection != null)
                            systemConnection.getDatabaseConnection().close();
                        // The first failing close stops this loop, but free is still cleared
                        // below.
                        for(Enumeration enumeration = free.elements(); enumeration.hasMoreElements(); ((ConRef)enumeration.nextElement()).getDatabaseConnection().close());
                    }
                    catch(Exception _ex) { }
                    free.removeAllElements();
                    // Clearing this makes the next getSystemConnection open a fresh connection.
                    systemConnection = null;
                    return;
                }
            }
        }
        synchronized(free)
        {
            if(conref != null)
                free.add(conref);
        }
    }

    /**
     * Synchronized so concurrent callers share one system connection. It is reopened when missing
     * or no longer valid, and is null when it cannot be opened.
     */
    public synchronized Connection getSystemConnection()
    {
        if(systemConnection == null || !systemConnection.isValid())
        {
            systemConnection = null;
            Connection connection = createSystemConnection(urlString, userName, password);
            if(connection != null)
                systemConnection = new ConRef(connection);
        }
        if(systemConnection != null)
            MXServer.out.println(5, "Getting system connection  spid = " + systemConnection.getSPID());
        return systemConnection;
    }

    public int getDBConnTotal()
    {
        // Counts keys in used plus idle connections in free. The system connection is not
        // included.
        return getDBConnUsed() + getDBConnFree();
    }

    public int getDBConnUsed()
    {
        return used.size();
    }

    public int getDBConnFree()
    {
        return free.size();
    }

    /**
     * The first caller for a key creates a Lock with count 1, and each later caller raises the
     * count. Equal keys therefore share one Lock object while any of them is in flight. This
     * synchronizes on the manager, so it waits whenever getSystemConnection is opening a
     * connection.
     */
    public Lock getLock(Object key)
    {
        Lock lock;
        synchronized(this)
        {
            lock = (Lock)connectionKeyMap.get(key);
            if(lock == null)
            {
                lock = new Lock();
                connectionKeyMap.put(key, lock);
            } else
            {
                lock.count++;
            }
        }
        return lock;
    }

    public void freeLock(Object key)
    {
        synchronized(this)
        {
            Lock lock = (Lock)connectionKeyMap.get(key);
            if(lock == null)
                System.out.println("Debug: someone is freeing connection without using DBManager.freeLock");
            else
            {
                // Removing the entry at zero means the next getLock for this key creates a fresh
                // Lock.
                lock.count--;
                if(lock.count <= 0)
                    connectionKeyMap.remove(key);
            }
        }
    }

    protected static final String dbPropPrefix = "mxe.db.";
    protected static final String defaultSchemaOwner = "MAXIMO";
    protected String name;
    protected String urlString;
    Properties properties;
    /**
     * Vector of idle ConRef objects, oldest first. Most callers also lock on it while reading and
     * changing it.
     */
    protected Vector free;
    /**
     * Maps each ConnectionKey to its lent ConRef. It is guarded by synchronized(used) on most
     * paths.
     */
    protected HashMap used;
    int conCount;
    protected String driverString;
    protected Driver driver;
    protected boolean initialized = false;
    String userName;
    String password;
    private String dbProductName = null;
    protected String schemaOwner = "MAXIMO";
    /**
     * The pool limits, refill batch size and refcount threshold below are defaults that configure
     * replaces with positive values.
     */
    private int maxFreeConnections = 30;
    private int minFreeConnections = 10;
    private int newConnectionCount = 5;
    private ConRef systemConnection = null;
    private ConnectionPoolThread connectionPoolThread = null;
    /**
     * Reference count at which getConnectionDetail starts logging a stack trace on each get.
     */
    int refCountInt = 100;
    /**
     * Holds one Lock per ConnectionKey with requests in flight, managed by getLock and freeLock.
     */
    protected Map connectionKeyMap = Collections.synchronizedMap(new HashMap());

    /**
     * Maintenance loop run about once a minute until finishWork is set. The flag is rechecked
     * between steps, and finishWork wakes the thread from its sleep.
     */
    static class ConnectionPoolThread extends Thread
    {
        /**
         * Volatile, so a value set by finishWork on another thread is seen by the loop.
         */
        volatile boolean finishWork;
        private final DBManager dbManager;


        ConnectionPoolThread(DBManager dbmanager)
        {
            dbManager = dbmanager;
            finishWork = false;
        }

        public void run()
        {
            do
            {
                if(finishWork)
                    break;
                dbManager.validateFreeConnections();
                // With the defaults, refilling starts when free holds 10 or fewer connections and
                // adds up to 5. For example, 8 free connections become 13. It stops early on a
                // failed open or once free reaches 30.
                if(dbManager.free.size() <= dbManager.minFreeConnections)
                {
                    for(int i = 0; i < dbManager.newConnectionCount; i++)
                    {
                        Connection connection = dbManager.createUserConnection(dbManager.urlString, dbManager.userName, dbManager.password);
                        if(connection == null)
                            break;
                        ConRef conref = new ConRef(connection, 0);
                        // A connection opened after finishWork was set is not added to the pool.
                        if(finishWork)
                            break;
                        dbManager.free.addElement(conref);
                        if(finishWork || dbManager.free.size() >= dbManager.maxFreeConnections)
                            break;
                    }

                    MXServer.out.println(5, "Total number of connections: " + dbManager.getDBConnTotal() + "  Number of free connections = " + dbManager.getDBConnFree() + "  Number of used connections = " + dbManager.getDBConnUsed());
                }
                if(finishWork)
                    break;
                synchronized(dbManager.free)
                {
                    if(dbManager.free.size() > dbManager.maxFreeConnections)
                    {
                        // The oldest connections are closed first. For example, 34 free
                        // connections with a maximum of 30 close the first 4. A failed close is
                        // skipped because excess was already lowered.
                        int excess = dbManager.free.size() - dbManager.maxFreeConnections;
                        while(excess > 0) 
                        {
                            ConRef oldest = (ConRef)dbManager.free.elementAt(0);
                            dbManager.free.removeElementAt(0);
                            excess--;
                            try
                            {
                                oldest.close();
                            }
                            catch(Exception exception)
                            {
                                continue;
                            }
                        }
                    }
                }
                try
                {
                    if(finishWork)
                        break;
                    Thread.sleep(60000L);
                    if(finishWork)
                        break;
                }
                catch(Exception _ex) { }
            } while(true);
        }

        public void finishWork()
        {
            finishWork = true;
            interrupt();
        }
    }

    /**
     * Waits a minute before each attempt. After count failed attempts, or on success, it
     * interrupts the thread that started it and stops. For example, with retries 2, attempts come
     * at about minutes 1 and 2, and the interrupt comes at about minute 3.
     */
    static class DBRetryThread extends Thread
    {

        DBRetryThread(DBManager dbmanager, int retries, Thread thread)
        {
            dbManager = dbmanager;
            con = null;
            attempts = 0;
            count = retries;
            orgThread = thread;
        }

        public void run()
        {
            while(true)
            {
                try
                {
                    Thread.sleep(60000L);
                }
                catch(Exception _ex) { }
                try
                {
                    attempts++;
                    if(attempts > count)
                    {
                        orgThread.interrupt();
                        break;
                    }
                    con = dbManager.createUserConnection(dbManager.urlString, dbManager.userName, dbManager.password);
                    if(con != null)
                    {
                        orgThread.interrupt();
                        break;
                    }
                }
                catch(Throwable throwable)
                {
                    // After an unexpected error the thread stops without interrupting the original
                    // thread, which then sleeps the full retries + 2 minutes.
                    MXServer.err.println("Error running database connection retry thread " + throwable.getMessage());
                    break;
                }
            }
        }

        public Connection getRetryConnection()
        {
            // Null unless an attempt succeeded. init reads it after it wakes.
            return con;
        }

        int count;
        Thread orgThread;
        Connection con;
        int attempts;
        private final DBManager dbManager;
    }

    /**
     * count is the number of callers holding or waiting on this lock, starting at 1 for its
     * creator. It is read and changed only inside the manager's synchronized(this) blocks.
     */
    protected class Lock
    {

        public int count;

        public Lock()
        {
            count = 1;
        }
    }
}
