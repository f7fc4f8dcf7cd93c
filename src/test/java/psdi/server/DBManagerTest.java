/*
 * Tests how the pool counts references for each connection key, closes a key's connection, hands
 * out one system connection, returns null on a refused sign-in, and tops up free connections from
 * its own thread. pool() builds a DBManager from the test settings with the given initial and
 * minimum-free counts and checks that init succeeds. isFree searches the pool's free list directly
 * for a given database connection.
 */
package psdi.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.security.ConnectionKey;

/** The connection pool on the project's PostgreSQL database. */
class DBManagerTest
{
    private static DBManager pool(String initial, String minFree) throws Exception
    {
        Properties p = TestServer.settings();
        p.setProperty("mxe.db.initialConnections", initial);
        p.setProperty("mxe.db.minFreeConnections", minFree);
        p.setProperty("mxe.db.newConnectionCount", "2");
        DBManager db = new DBManager();
        db.configure(p);
        assertTrue(db.init());
        return db;
    }

    private static boolean isFree(DBManager db, Connection c)
    {
        // The free list is locked during the scan, because the pool's top-up thread may change it
        // at the same time.
        synchronized(db.free)
        {
            return db.free.stream().anyMatch(r -> ((ConRef)r).getDatabaseConnection() == c);
        }
    }

    @Test
    void oneKeySharesOneCountedConnectionUntilItIsFreed() throws Exception
    {
        DBManager db = pool("2", "1");
        ConnectionKey key = new ConnectionKey("psdi");
        ConRef a = (ConRef)db.getConnection(key);
        // The same key gets the same ConRef back. Its count rises to 2, but only one database
        // connection is counted as used.
        assertSame(a, db.getConnection(key));
        assertEquals(2, a.getReferenceCount());
        assertEquals(1, db.getDBConnUsed());
        db.freeConnection(key);
        assertEquals(1, a.getReferenceCount());
        assertEquals(1, db.getDBConnUsed());
        // Only the free that brings the count to 0 puts the connection back on the free list.
        db.freeConnection(key);
        assertEquals(0, db.getDBConnUsed());
        assertTrue(isFree(db, a.getDatabaseConnection()));

        ConRef b = (ConRef)db.getConnection(key);
        // freeDBConnection closes the connection instead of returning it to the pool.
        db.freeDBConnection(key);
        assertTrue(b.getDatabaseConnection().isClosed());
        assertEquals(0, db.getDBConnUsed());

        Connection system = db.getSystemConnection();
        // The system connection is made once and then returned again on later calls.
        assertSame(system, db.getSystemConnection());
        Connection pooled = ((ConRef)db.free.get(0)).getDatabaseConnection();
        db.destroy();
        // destroy closes pooled connections. The system connection is closed here by the test
        // itself.
        assertTrue(pooled.isClosed());
        system.close();
    }

    @Test
    void aDatabaseThatRefusesTheUserGivesNoSystemConnection() throws Exception
    {
        Properties p = TestServer.settings();
        p.setProperty("mxe.db.password", "wrong");
        DBManager db = new DBManager();
        db.configure(p);
        assertNull(db.getSystemConnection());
    }

    @Test
    void thePoolThreadTopsUpTheFreeConnections() throws Exception
    {
        DBManager db = pool("1", "3");
        // Waits up to about ten seconds (100 tries of 100 ms) for the pool to grow from one free
        // connection to three.
        for(int i = 0; i < 100 && db.getDBConnFree() < 3; i++)
            Thread.sleep(100);
        assertEquals(3, db.getDBConnFree());
        db.destroy();
    }
}
