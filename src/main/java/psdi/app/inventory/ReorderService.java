package psdi.app.inventory;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import psdi.app.mr.MRRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The REORDER service: it serves reorder pads and keeps their locks, one REORDERMUTEX row per
 * lock (type, key, site, organization) naming the user who holds it. A storeroom lock is keyed by
 * the storeroom, an MR lock by the MR number, a direct order lock by site and organization alone;
 * STOREROOMDIRECTORDER holds a storeroom lock and a direct order lock.
 */
public class ReorderService extends AppService implements ReorderServiceRemote
{
    private static final String LOCK_ROW = "type = ? and mutexkey is not distinct from ? and siteid is not distinct from ?"
            + " and orgid is not distinct from ?";

    public ReorderService(MXServer server) throws RemoteException
    {
        super(server);
    }

    /** Upper case, as the pad's rows hold the storeroom, MR, site and organization. */
    private static String upper(String s)
    {
        return s == null ? null : s.toUpperCase();
    }

    /** The single locks a lock type stands for: {type, key}. */
    private static String[][] parts(String type, String key)
    {
        if(type.equalsIgnoreCase("STOREROOMDIRECTORDER"))
            return new String[][] {{"STOREROOM", upper(key)}, {"DIRECTORDER", null}};
        return new String[][] {{type.toUpperCase(), type.equalsIgnoreCase("DIRECTORDER") ? null : upper(key)}};
    }

    /** A where clause of the lock's REORDERMUTEX rows. */
    public String getMutexWhere(UserInfo ui, String type, String key, String site, String org) throws MXException, RemoteException
    {
        StringBuilder where = new StringBuilder("(");
        for(String[] part : parts(type, key))
        {
            SqlFormat one = new SqlFormat(ui, "(type = :1 and mutexkey " + (part[1] == null ? "is null" : "= :2")
                    + " and siteid " + (site == null ? "is null" : "= :3") + " and orgid " + (org == null ? "is null" : "= :4") + ")");
            one.setObject(1, "REORDERMUTEX", "type", part[0]);
            one.setObject(2, "REORDERMUTEX", "mutexkey", part[1]);
            one.setObject(3, "REORDERMUTEX", "siteid", upper(site));
            one.setObject(4, "REORDERMUTEX", "orgid", upper(org));
            where.append(where.length() > 1 ? " or " : "").append(one.format());
        }
        return where.append(")").toString();
    }

    /** Work on the lock table, committed at once on a connection of its own. */
    private interface LockWork<T>
    {
        T run(Connection con) throws SQLException, MXException;
    }

    private <T> T locks(UserInfo ui, LockWork<T> work) throws MXException
    {
        DBManager db = getMXServer().getDBManager();
        ConnectionKey key = new ConnectionKey(ui.getUserName());
        Connection con = db.getConnection(key);
        try
        {
            T result = work.run(con);
            con.commit();
            return result;
        }
        catch(SQLException e)
        {
            throw new MXApplicationException("system", "sql", new Object[] {e.getMessage()});
        }
        finally
        {
            try
            {
                con.rollback();
            }
            catch(SQLException ignored) { }
            db.freeConnection(key);
        }
    }

    private static PreparedStatement lockRow(Connection con, String sql, String[] part, String site, String org) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement(sql);
        ps.setString(1, part[0]);
        ps.setString(2, part[1]);
        ps.setString(3, upper(site));
        ps.setString(4, upper(org));
        return ps;
    }

    /** The user holding the lock, or "" when it is free. */
    public String whoHasLock(UserInfo ui, int state, String type, String key, String site, String org) throws MXException, RemoteException
    {
        return locks(ui, con -> {
            for(String[] part : parts(type, key))
                try(PreparedStatement ps = lockRow(con, "select username from reordermutex where " + LOCK_ROW, part, site, org);
                    ResultSet rs = ps.executeQuery())
                {
                    if(rs.next())
                        return rs.getString(1);
                }
            return "";
        });
    }

    /** Takes every part of the lock for the user, refreshing a lock the user already held; returns the lock's date. */
    private Date takeLock(UserInfo ui, String type, String key, String site, String org) throws MXException, RemoteException
    {
        String holder = whoHasLock(ui, 1, type, key, site, org);
        if(!holder.equals("") && !holder.equals(ui.getUserName()))
            throw new MXApplicationException("reorder", "LockedBy", new Object[] {holder});
        Date now = new Date();
        return locks(ui, con -> {
            for(String[] part : parts(type, key))
            {
                try(PreparedStatement ps = lockRow(con, "delete from reordermutex where " + LOCK_ROW, part, site, org))
                {
                    ps.executeUpdate();
                }
                try(PreparedStatement ps = lockRow(con, "insert into reordermutex (type, mutexkey, siteid, orgid, username, insertdate,"
                        + " reorderrunning) values (?, ?, ?, ?, ?, ?, false)", part, site, org))
                {
                    ps.setString(5, ui.getUserName());
                    ps.setTimestamp(6, new Timestamp(now.getTime()));
                    ps.executeUpdate();
                }
            }
            return now;
        });
    }

    public void changeState(UserInfo ui, int state, String type, String key, String site, String org) throws MXException, RemoteException
    {
        if(state == 1)
        {
            takeLock(ui, type, key, site, org);
            return;
        }
        locks(ui, con -> {
            for(String[] part : parts(type, key))
                try(PreparedStatement ps = lockRow(con, "delete from reordermutex where " + LOCK_ROW + " and username = ?", part, site, org))
                {
                    ps.setString(5, ui.getUserName());
                    ps.executeUpdate();
                }
            return null;
        });
    }

    public void changeState(UserInfo ui, int state, String type, String site, String org) throws MXException, RemoteException
    {
        changeState(ui, state, type, null, site, org);
    }

    /** Locks are kept until they are released; there is nothing to watch. */
    public void monitorThisLock(UserInfo ui, String type, String key, Date lockDate, String site, String org) throws MXException, RemoteException
    {
    }

    /**
     * The pad holds the user's REORDERPAD rows of the site for the lock: a storeroom's rows by
     * location, an MR's by MR number, direct orders (rows with a work order), or both.
     */
    public ReorderSetRemote openReorderPad(UserInfo ui, String type, String key, String site, String org, boolean viewOnly) throws MXException, RemoteException
    {
        Date lockDate = viewOnly ? null : takeLock(ui, type, key, site, org);
        ReorderSet pad = (ReorderSet)getMboSet("REORDERPAD", ui);
        pad.setKey(this, key, type.toUpperCase(), site, org);
        pad.setUserName(this, ui.getUserName());
        pad.setViewOnly(this, viewOnly);
        pad.setInsertDate(this, lockDate);
        String rows = type.equalsIgnoreCase("STOREROOM") ? "location = :3" : type.equalsIgnoreCase("MR") ? "mrnum = :3"
                : type.equalsIgnoreCase("DIRECTORDER") ? "wonum is not null" : "(location = :3 or wonum is not null)";
        SqlFormat where = new SqlFormat(ui, "siteid = :1 and usrname = :2 and " + rows);
        where.setObject(1, "REORDERPAD", "siteid", site);
        where.setObject(2, "REORDERPAD", "usrname", ui.getUserName());
        where.setObject(3, "REORDERPAD", "location", key);
        pad.setWhere(where.format());
        if(type.equalsIgnoreCase("MR"))
        {
            MboSetRemote mrs = getMXServer().getMboSet("MR", ui);
            mrs.setQbeExactMatch(true);
            mrs.setQbe("mrnum", key);
            pad.mrPassedIn = (MRRemote)mrs.getMbo(0);
        }
        return pad;
    }
}
