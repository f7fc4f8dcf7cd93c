package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MaxType;

/**
 * The records of one object. The rows are read from the object's table on first use (relationship
 * where clause, setWhere, query by example, order by) and kept; save writes the added, changed and
 * deleted rows, with the sets reached through the rows' relationships, on the user's connection.
 */
public class MboSet implements MboSetRemote
{
    private final MboServerInterface server;
    private MboSetInfo info;
    private UserInfo ui;
    private Mbo owner;
    private String relationWhere = "";
    private List<Object> relationParams;
    private String where = "";
    private SqlFormat boundWhere;
    private String orderBy = "";
    private final Map<String, String> qbe = new LinkedHashMap<>();
    private boolean qbeExact;
    private List<Mbo> rows = new ArrayList<>();
    private final List<Mbo> removedDeleted = new ArrayList<>();
    private boolean fetched;
    private boolean requery;
    private int current = -1;
    private long flags;
    private MXTransaction txn;
    private final Map<String, MboSet> shared = new HashMap<>();

    public MboSet(MboServerInterface ms) throws RemoteException
    {
        server = ms;
    }

    void setup(MboSetInfo info, UserInfo ui) throws MXException, RemoteException
    {
        this.info = info;
        this.ui = ui;
        initDataDictionary();
        init();
    }

    void setRelationship(Mbo owner, String where)
    {
        this.owner = owner;
        relationWhere = where;
    }

    /**
     * True when the set was made for this where clause. Unless its rows were changed, it is read
     * again at the next use when a bound value changed, or when the clause binds no record value.
     */
    boolean isRelatedBy(String where) throws MXException, RemoteException
    {
        if(!where.equals(relationWhere))
            return false;
        if(fetched && !hasChanges())
        {
            List<Object> params = new ArrayList<>();
            boolean[] bound = {false};
            SqlFormat.bind(relationWhere, name -> {
                bound[0] = true;
                return owner.getMboValue(name).getObject();
            }, params);
            if(!bound[0] || !params.equals(relationParams))
                requery = true;
        }
        return true;
    }

    /** The record factory of the set. */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Mbo(ms);
    }

    public String getName()
    {
        return info.name;
    }

    /** Runs once the set knows its object and user. */
    public void init() throws MXException, RemoteException
    {
    }

    /** Runs before init; a set adds attributes to getMboSetInfo here. */
    public void initDataDictionary()
    {
    }

    public MboSetInfo getMboSetInfo()
    {
        return info;
    }

    public MboServerInterface getMboServer() throws RemoteException
    {
        return server;
    }

    public MboRemote getOwner() throws RemoteException
    {
        return owner;
    }

    public UserInfo getUserInfo()
    {
        return ui;
    }

    public Translator getTranslator() throws RemoteException
    {
        return MXServer.getMXServer().getMaximoDD().getTranslator();
    }

    private static void rollback(Connection con)
    {
        try
        {
            con.rollback();
        }
        catch(SQLException ignored) { }
    }

    static MXException sqlError(Connection con, SQLException e)
    {
        rollback(con);
        return new MXApplicationException("system", "sql", new Object[] {e.getMessage()});
    }

    private String bindRelation(List<Object> params) throws MXException, RemoteException
    {
        return SqlFormat.bind(relationWhere, name -> owner.getMboValue(name).getObject(), params);
    }

    /** The where clause of the next fetch; with params null the values are written as literals. */
    private String completeWhere(List<Object> params) throws MXException, RemoteException
    {
        List<String> parts = new ArrayList<>();
        if(!relationWhere.trim().equals(""))
            parts.add(bindRelation(params));
        if(!where.trim().equals(""))
            parts.add(where);
        if(boundWhere != null)
            parts.add(boundWhere.format(params));
        for(Map.Entry<String, String> e : qbe.entrySet())
        {
            MboValueInfo mvi = info.getMboValueInfo(e.getKey());
            String value = e.getValue();
            boolean exact = qbeExact || !(mvi.type <= 2 || mvi.type >= 13);
            Object v = exact ? new MaxType(ui.getLocale(), ui.getTimeZone(), mvi.type, value).asObject() : "%" + value.toUpperCase() + "%";
            String column = mvi.getName().toLowerCase();
            parts.add(SqlFormat.bind(exact ? column + " = :v" : "upper(" + column + ") like :v", name -> v, params));
        }
        return parts.isEmpty() ? "1=1" : "(" + String.join(") and (", parts) + ")";
    }

    public String getCompleteWhere() throws MXException, RemoteException
    {
        return completeWhere(null);
    }

    private String table()
    {
        return info.name.toLowerCase();
    }

    static void setParams(PreparedStatement ps, List<Object> params) throws SQLException
    {
        for(int i = 0; i < params.size(); i++)
        {
            Object v = params.get(i);
            if(v == null)
                ps.setNull(i + 1, Types.OTHER);
            else if(v instanceof Date)
                ps.setTimestamp(i + 1, new Timestamp(((Date)v).getTime()));
            else
                ps.setObject(i + 1, v);
        }
    }

    /** Reads the rows on first use, and again after a query change unless rows were changed. */
    private void fetch() throws MXException, RemoteException
    {
        if(fetched && (!requery || hasChanges()))
            return;
        rows = new ArrayList<>();
        removedDeleted.clear();
        current = -1;
        fetched = true;
        requery = false;
        if(!info.persistent)
            return;
        List<Object> params = new ArrayList<>();
        String sql = "select * from " + table() + " where " + completeWhere(params)
                + (orderBy.trim().equals("") ? "" : " order by " + orderBy);
        relationParams = new ArrayList<>();
        bindRelation(relationParams);
        List<Map<String, Object>> data = query(sql, params);
        for(Map<String, Object> row : data)
        {
            Mbo mbo = getMboInstance(this);
            mbo.load(row);
            rows.add(mbo);
        }
    }

    /** The rows read so far, without reading any. */
    List<Mbo> loadedRows()
    {
        return rows;
    }

    private boolean hasChanges() throws MXException, RemoteException
    {
        if(!removedDeleted.isEmpty())
            return true;
        for(Mbo m : rows)
            if(m.added || m.deleted || m.isModified())
                return true;
        return false;
    }

    public MboRemote getMbo(int index) throws MXException, RemoteException
    {
        fetch();
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    public boolean isEmpty() throws MXException, RemoteException
    {
        return getMbo(0) == null;
    }

    /** The rows held, once read; else the number of rows the where clause selects. */
    public int count() throws MXException, RemoteException
    {
        if(fetched && (!requery || hasChanges()))
            return rows.size();
        if(!info.persistent)
            return 0;
        List<Object> params = new ArrayList<>();
        String sql = "select count(*) as n from " + table() + " where " + completeWhere(params);
        return ((Number)query(sql, params).get(0).get("N")).intValue();
    }

    /** Runs a query on the user's connection; each row maps the upper-case column names to the values. */
    private List<Map<String, Object>> query(String sql, List<Object> params) throws MXException, RemoteException
    {
        List<Map<String, Object>> data = new ArrayList<>();
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(ui.getConnectionKey());
        try(PreparedStatement ps = con.prepareStatement(sql))
        {
            setParams(ps, params);
            try(ResultSet rs = ps.executeQuery())
            {
                java.sql.ResultSetMetaData md = rs.getMetaData();
                while(rs.next())
                {
                    Map<String, Object> row = new HashMap<>();
                    for(int i = 1; i <= md.getColumnCount(); i++)
                        row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                    data.add(row);
                }
            }
        }
        catch(SQLException e)
        {
            throw sqlError(con, e);
        }
        finally
        {
            db.freeConnection(ui.getConnectionKey());
        }
        return data;
    }

    public MboRemote add() throws MXException, RemoteException
    {
        return add(0L);
    }

    /**
     * Appends a new record and makes it current. Under a relationship, each "column = :attr" of
     * the where clause outside parentheses gives the new record the owner's value.
     */
    public MboRemote add(long accessModifier) throws MXException, RemoteException
    {
        fetch();
        Mbo mbo = getMboInstance(this);
        mbo.added = true;
        mbo.load(null);
        if(owner != null)
        {
            String top = relationWhere;
            String before;
            do
            {
                before = top;
                top = top.replaceAll("\\([^()]*\\)", "");
            } while(!top.equals(before));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)\\s*=\\s*:(\\w+)").matcher(top);
            while(m.find())
                if(info.getMboValueInfo(m.group(1)) != null && !m.group(2).equalsIgnoreCase("yes") && !m.group(2).equalsIgnoreCase("no"))
                    mbo.getMboValue(m.group(1)).set(owner.getMboValue(m.group(2)).getObject(), 11L);
        }
        mbo.add();
        rows.add(mbo);
        current = rows.size() - 1;
        return mbo;
    }

    public MboRemote moveTo(int pos) throws MXException, RemoteException
    {
        MboRemote mbo = getMbo(pos);
        if(mbo != null)
            current = pos;
        return mbo;
    }

    public MboRemote moveFirst() throws MXException, RemoteException
    {
        return moveTo(0);
    }

    public MboRemote moveNext() throws MXException, RemoteException
    {
        return moveTo(current + 1);
    }

    public MboRemote movePrev() throws MXException, RemoteException
    {
        return moveTo(current - 1);
    }

    public MboRemote moveLast() throws MXException, RemoteException
    {
        fetch();
        return moveTo(rows.size() - 1);
    }

    public MboRemote moveToKey(KeyValue key) throws MXException, RemoteException
    {
        fetch();
        for(int i = 0; i < rows.size(); i++)
            if(key.matches(rows.get(i)))
                return moveTo(i);
        return null;
    }

    public int getCurrentPosition() throws RemoteException
    {
        return current;
    }

    /** Takes the row out of the set without deleting it; later rows move up. */
    public void remove(MboRemote mbo) throws MXException, RemoteException
    {
        remove(rows.indexOf(mbo));
    }

    public void remove(int position) throws MXException, RemoteException
    {
        if(position < 0 || position >= rows.size())
            return;
        rows.remove(position);
        if(current >= rows.size())
            current = rows.size() - 1;
    }

    /** Deletes the row and takes it out of the set; the next save still deletes it. */
    public void deleteAndRemove(int position) throws MXException, RemoteException
    {
        Mbo mbo = (Mbo)getMbo(position);
        if(mbo == null)
            return;
        mbo.delete();
        removedDeleted.add(mbo);
        remove(position);
    }

    public void deleteAll(long accessModifier) throws MXException, RemoteException
    {
        fetch();
        for(Mbo mbo : rows)
            mbo.delete(accessModifier);
    }

    private void discard()
    {
        rows = new ArrayList<>();
        removedDeleted.clear();
        fetched = false;
        current = -1;
    }

    /** Drops the rows and their changes; the next use reads them again. */
    public void reset() throws MXException, RemoteException
    {
        discard();
    }

    public void clear() throws MXException, RemoteException
    {
        discard();
    }

    public void resetForRefreshOnSave() throws MXException, RemoteException
    {
        discard();
    }

    /** Rows already read stay usable, and the set can be reset and used again. */
    public void close() throws MXException, RemoteException
    {
    }

    protected void finalize()
    {
    }

    /** Applies at the next read; a set with changed rows keeps them until it is reset or saved. */
    public void setWhere(String where) throws MXException, RemoteException
    {
        this.where = where == null ? "" : where;
        boundWhere = null;
        requery = true;
    }

    /** A where clause whose values go to the database as parameters; applies as setWhere(String). */
    public void setWhere(SqlFormat where) throws MXException, RemoteException
    {
        setWhere("");
        boundWhere = where;
    }

    public void setOrderBy(String orderBy) throws MXException, RemoteException
    {
        this.orderBy = orderBy == null ? "" : orderBy;
        requery = true;
    }

    /** Text matches where the column contains it, ignoring case, unless setQbeExactMatch asks for whole values. */
    public void setQbe(String attr, String value) throws MXException, RemoteException
    {
        if(info.getMboValueInfo(attr) == null)
            throw new MXApplicationException("system", "noattribute", new Object[] {attr, info.name});
        if(value == null || value.equals(""))
            qbe.remove(attr.toUpperCase());
        else
            qbe.put(attr.toUpperCase(), value);
        requery = true;
    }

    public void setQbeExactMatch(boolean exact) throws MXException, RemoteException
    {
        qbeExact = exact;
        requery = true;
    }

    public void resetQbe() throws MXException, RemoteException
    {
        qbe.clear();
        requery = true;
    }

    public void setFlag(long flag, boolean state) throws RemoteException
    {
        flags = state ? flags | flag : flags & ~flag;
    }

    /** Over the rows held, new and changed ones included, deleted ones left out. */
    public double sum(String attr) throws MXException, RemoteException
    {
        fetch();
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        for(Mbo mbo : rows)
            if(!mbo.deleted)
                total = total.add(java.math.BigDecimal.valueOf(mbo.getDouble(attr)));
        return total.doubleValue();
    }

    /** The largest value among the rows held, deleted ones left out; 0 for none. */
    public double max(String attr) throws MXException, RemoteException
    {
        fetch();
        double max = 0.0;
        boolean any = false;
        for(Mbo mbo : rows)
            if(!mbo.deleted && (!any || mbo.getDouble(attr) > max))
            {
                max = mbo.getDouble(attr);
                any = true;
            }
        return max;
    }

    public MboValueData[][] getMboValueData(int startIndex, int count, String[] attrs) throws MXException, RemoteException
    {
        fetch();
        int n = Math.max(0, Math.min(count, rows.size() - startIndex));
        MboValueData[][] data = new MboValueData[n][attrs.length];
        for(int i = 0; i < n; i++)
            for(int j = 0; j < attrs.length; j++)
                data[i][j] = rows.get(startIndex + i).getMboValueData(attrs[j]);
        return data;
    }

    /** A set of the object restricted by the where clause, kept by this set and saved with it. */
    public MboSetRemote getSharedMboSet(String objectName, String where) throws MXException, RemoteException
    {
        String key = objectName.toUpperCase() + "|" + where;
        MboSet s = shared.get(key);
        if(s == null)
        {
            s = (MboSet)MXServer.getMXServer().getMboSet(objectName, ui);
            s.setWhere(where);
            shared.put(key, s);
        }
        return s;
    }

    /** Runs the save checks of each new or changed row: required values and appValidate. */
    public void validate() throws MXException, RemoteException
    {
        for(Mbo mbo : rows)
            if(!mbo.deleted && (mbo.added || mbo.isModified()))
                mbo.validateRow();
    }

    public MXTransaction getMXTransaction() throws RemoteException
    {
        if(txn == null)
        {
            txn = new MXTransaction();
            txn.add(this);
        }
        return txn;
    }

    /** Joins the transaction: the next save of any of its sets saves them all. */
    public void setMXTransaction(MXTransaction txn) throws RemoteException
    {
        this.txn = txn;
        txn.add(this);
    }

    /** Saves this set, or every set of its transaction, in one database transaction. */
    public void save() throws MXException, RemoteException
    {
        List<MboSet> sets = new ArrayList<>();
        if(txn == null)
            sets.add(this);
        else
            for(Object s : txn.getSets())
                sets.add((MboSet)s);
        List<MboSet> saved = new ArrayList<>();
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(ui.getConnectionKey());
        try
        {
            List<MboSet> checked = new ArrayList<>();
            for(MboSet s : sets)
                s.checkRows(checked);
            for(MboSet s : sets)
                s.saveTo(con, saved, false);
            con.commit();
        }
        catch(SQLException e)
        {
            throw sqlError(con, e);
        }
        catch(MXException | RemoteException | RuntimeException e)
        {
            rollback(con);
            throw e;
        }
        finally
        {
            db.freeConnection(ui.getConnectionKey());
        }
        for(MboSet s : saved)
            s.committed();
    }

    /**
     * Runs the checks and save hook of each new or changed row, then those of the sets its rows
     * reach; deleted rows and the sets they reach are left out. No row is written before all ran.
     */
    private void checkRows(List<MboSet> checked) throws MXException, RemoteException
    {
        if(checked.contains(this))
            return;
        checked.add(this);
        for(Mbo mbo : new ArrayList<>(rows))
        {
            if(mbo.deleted)
                continue;
            if(mbo.added || mbo.isModified())
            {
                mbo.validateRow();
                mbo.save();
            }
            for(MboSet s : new ArrayList<>(mbo.getRelatedSets()))
                s.checkRows(checked);
        }
        for(MboSet s : new ArrayList<>(shared.values()))
            s.checkRows(checked);
    }

    /** Writes the rows, then the sets they reach; of the sets a deleted row reaches, only deletions are written. */
    private void saveTo(Connection con, List<MboSet> saved, boolean deletesOnly) throws SQLException, MXException, RemoteException
    {
        if(saved.contains(this))
            return;
        saved.add(this);
        List<Mbo> all = new ArrayList<>(rows);
        all.addAll(removedDeleted);
        for(Mbo mbo : all)
        {
            if(mbo.deleted)
            {
                if(!mbo.added && info.persistent)
                    write(con, "delete from " + table() + " where " + keyWhere(mbo), new ArrayList<>(keyValues(mbo)), null);
            }
            else if(!deletesOnly && (mbo.added || mbo.isModified()) && info.persistent)
                writeRow(con, mbo);
            for(MboSet s : new ArrayList<>(mbo.getRelatedSets()))
                s.saveTo(con, saved, deletesOnly || mbo.deleted);
        }
        for(MboSet s : shared.values())
            s.saveTo(con, saved, deletesOnly);
    }

    private String keyWhere(Mbo mbo)
    {
        List<String> keys = new ArrayList<>();
        for(MboValue v : mbo.getValues())
            if(v.info.key)
                keys.add(v.getName().toLowerCase() + " = ?");
        if(keys.isEmpty())
            throw new IllegalStateException("table " + table() + " has no primary key");
        return String.join(" and ", keys);
    }

    /** The key values the row was read with. */
    private static List<Object> keyValues(Mbo mbo)
    {
        List<Object> values = new ArrayList<>();
        for(MboValue v : mbo.getValues())
            if(v.info.key)
                values.add(v.getInitialObject());
        return values;
    }

    private void writeRow(Connection con, Mbo mbo) throws SQLException, MXException, RemoteException
    {
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for(MboValue v : mbo.getValues())
            if(v.info.persistent && (mbo.added ? !v.isNull() : v.isModified()))
            {
                columns.add(v.getName().toLowerCase());
                params.add(v.getObject());
            }
        if(mbo.added)
            write(con, "insert into " + table() + " (" + String.join(", ", columns) + ") values ("
                    + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")", params, mbo);
        else if(!columns.isEmpty())
        {
            params.addAll(keyValues(mbo));
            write(con, "update " + table() + " set " + String.join(" = ?, ", columns) + " = ? where " + keyWhere(mbo), params, null);
        }
    }

    /** Runs one statement; for an insert the row's values that the database filled in are read back. */
    private static void write(Connection con, String sql, List<Object> params, Mbo inserted) throws SQLException, MXException
    {
        if(inserted != null && params.isEmpty())
            sql = sql.replace(" () values ()", " default values");
        try(PreparedStatement ps = inserted == null ? con.prepareStatement(sql) : con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
        {
            setParams(ps, params);
            ps.executeUpdate();
            if(inserted != null)
                try(ResultSet rs = ps.getGeneratedKeys())
                {
                    if(rs.next())
                        for(MboValue v : inserted.getValues())
                            if(v.info.persistent && v.getObject() == null)
                                v.load(rs.getObject(v.getName().toLowerCase()));
                }
        }
    }

    /** After a commit: deleted rows leave the set and the others are no longer new or changed. */
    private void committed()
    {
        removedDeleted.clear();
        rows.removeIf(m -> m.deleted);
        for(Mbo mbo : rows)
        {
            mbo.added = false;
            mbo.saved();
        }
        if(current >= rows.size())
            current = rows.size() - 1;
    }
}
