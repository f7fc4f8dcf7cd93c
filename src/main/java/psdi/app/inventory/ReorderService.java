package psdi.app.inventory;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.mr.MRRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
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

    /** The condition of the lock's REORDERMUTEX rows, with its values bound. */
    private SqlFormat lockWhere(UserInfo ui, String type, String key, String site, String org) throws MXException, RemoteException
    {
        String[][] parts = parts(type, key);
        StringBuilder where = new StringBuilder("(siteid is not distinct from :1 and orgid is not distinct from :2 and (");
        for(int i = 0; i < parts.length; i++)
            where.append(i == 0 ? "" : " or ").append("(type = :").append(2 * i + 3).append(" and mutexkey is not distinct from :").append(2 * i + 4).append(")");
        SqlFormat lock = new SqlFormat(ui, where.append("))").toString());
        lock.setObject(1, "REORDERMUTEX", "siteid", upper(site));
        lock.setObject(2, "REORDERMUTEX", "orgid", upper(org));
        for(int i = 0; i < parts.length; i++)
        {
            lock.setObject(2 * i + 3, "REORDERMUTEX", "type", parts[i][0]);
            lock.setObject(2 * i + 4, "REORDERMUTEX", "mutexkey", parts[i][1]);
        }
        return lock;
    }

    /** The lock's condition as SQL text, for the reorder pad, which adds its own SQL to it. */
    public String getMutexWhere(UserInfo ui, String type, String key, String site, String org) throws MXException, RemoteException
    {
        return lockWhere(ui, type, key, site, org).format();
    }

    /** The lock's REORDERMUTEX rows. */
    private MboSetRemote lockRows(UserInfo ui, String type, String key, String site, String org) throws MXException, RemoteException
    {
        MboSetRemote rows = getMboSet("REORDERMUTEX", ui);
        rows.setWhere(lockWhere(ui, type, key, site, org));
        return rows;
    }

    /** The user holding the lock, or "" when it is free. */
    public String whoHasLock(UserInfo ui, int state, String type, String key, String site, String org) throws MXException, RemoteException
    {
        MboRemote row = lockRows(ui, type, key, site, org).getMbo(0);
        return row == null ? "" : row.getString("username");
    }

    /** Takes every part of the lock for the user, refreshing a lock the user already held; returns the lock's date. */
    private Date takeLock(UserInfo ui, String type, String key, String site, String org) throws MXException, RemoteException
    {
        MboSetRemote rows = lockRows(ui, type, key, site, org);
        MboRemote held = rows.getMbo(0);
        if(held != null && !held.getString("username").equals(ui.getUserName()))
            throw new MXApplicationException("reorder", "LockedBy", new Object[] {held.getString("username")});
        Date now = new Date();
        rows.deleteAll(MboValue.NOACCESSCHECK);
        for(String[] part : parts(type, key))
        {
            Mbo row = (Mbo)rows.add();
            row.setValue("type", part[0]);
            row.setValue("mutexkey", part[1]);
            row.setValue("siteid", upper(site));
            row.setValue("orgid", upper(org));
            row.setValue("username", ui.getUserName());
            row.setValue("insertdate", now, 0L);
        }
        rows.save();
        return now;
    }

    public void changeState(UserInfo ui, int state, String type, String key, String site, String org) throws MXException, RemoteException
    {
        if(state == 1)
        {
            takeLock(ui, type, key, site, org);
            return;
        }
        MboSetRemote rows = lockRows(ui, type, key, site, org);
        rows.setQbeExactMatch(true);
        rows.setQbe("username", ui.getUserName());
        rows.deleteAll(MboValue.NOACCESSCHECK);
        rows.save();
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
        pad.setWhere(where);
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
