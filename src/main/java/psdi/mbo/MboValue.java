/*
 * Holds one attribute's value in a record in three forms: the current typed value, the value
 * before the latest accepted change, and the object form last fetched or saved, which isModified
 * compares against. The record builds it from the database value. createField must be called
 * before any set that validates or acts, since set calls the field class. setValue and autoKey
 * both go through set: read-only check, value-list translation, store, validate, action, then key
 * propagation to the record.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Objects;

import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MaxType;

/**
 * One attribute's value in a record. A new value is stored, then the field class validates it,
 * then its action runs; the access modifier can skip each, and a throw from either puts the
 * previous value back.
 */
public class MboValue
{
    /** Access modifiers. */
    public static final long NOVALIDATION = 1L;
    public static final long NOACCESSCHECK = 2L;
    public static final long NOACTION = 8L;
    /** Field flags. */
    public static final long READONLY = 7L;
    public static final long REQUIRED = 8L;

    private final Mbo mbo;
    final MboValueInfo info;
    private MaxType value;
    private MaxType previous;
    private Object initial;
    private long flags;
    private MboValueAdapter field;

    MboValue(Mbo mbo, MboValueInfo info, Object dbValue) throws MXException
    {
        this.mbo = mbo;
        this.info = info;
        value = type(dbValue);
        // previous starts equal to the fetched value, so getPreviousValue before any change
        // returns it.
        previous = value;
        initial = value.asObject();
        flags = info.required ? REQUIRED : 0L;
    }

    /** Creates the attribute's field class, or a plain one. */
    void createField() throws MXException, RemoteException
    {
        // Builds the named class by reflection with this as its MboValue argument; the cast
        // requires that class to extend MboValueAdapter.
        field = info.fieldClass == null ? new MboValueAdapter(this) : (MboValueAdapter)DataDictionary.newInstance(info.fieldClass, MboValue.class, this);
    }

    MboValueAdapter getField()
    {
        return field;
    }

    private MaxType type(Object v) throws MXException
    {
        // Parses under the set user's locale and time zone, or the JVM defaults when there is no
        // user. A scale of -1, the definition's default, leaves the scale unset.
        UserInfo ui = mbo.getMboSetObject().getUserInfo();
        MaxType t = ui == null ? new MaxType(java.util.Locale.getDefault(), java.util.TimeZone.getDefault(), info.type, v)
                : new MaxType(ui.getLocale(), ui.getTimeZone(), info.type, v);
        if(info.scale >= 0)
            t.setScale(info.scale);
        return t;
    }

    public Mbo getMbo()
    {
        return mbo;
    }

    public String getName()
    {
        return info.getName();
    }

    Object getObject()
    {
        return value.asObject();
    }

    Object getInitialObject()
    {
        return initial;
    }

    /** Stores a value without validation or action, as read back from the database. */
    void load(Object v) throws MXException
    {
        // Unlike set, this skips the read-only check and the field class and leaves previous
        // alone. It also resets initial, so the value reads as unmodified.
        value = type(v);
        initial = value.asObject();
    }

    /** The current value becomes the unmodified one. */
    void saved()
    {
        initial = value.asObject();
    }

    public boolean isNull() throws MXException, RemoteException
    {
        return value.isNull();
    }

    public String getString() throws MXException, RemoteException
    {
        return value.asString();
    }

    public double getDouble() throws MXException, RemoteException
    {
        return value.asDouble();
    }

    int getInt()
    {
        return value.asInt();
    }

    long getLong()
    {
        return value.asLong();
    }

    public boolean getBoolean() throws MXException, RemoteException
    {
        return value.asBoolean();
    }

    public Date getDate() throws MXException, RemoteException
    {
        return value.asDate();
    }

    public void setValue(String v, long accessModifier) throws MXException, RemoteException
    {
        set(v, accessModifier);
    }

    public void setValue(double v, long accessModifier) throws MXException, RemoteException
    {
        set(v, accessModifier);
    }

    public void setValueNull(long accessModifier) throws MXException, RemoteException
    {
        set(null, accessModifier);
    }

    /**
     * Text written "!X!" on an attribute with a value list means the internal value X, stored as
     * its default external value.
     */
    void set(Object v, long accessModifier) throws MXException, RemoteException
    {
        if(isReadOnly() && (accessModifier & NOACCESSCHECK) == 0)
            throw new MXApplicationException("system", "readonly", new Object[] {mbo.getName(), getName()});
        // For example, "!APPR!" becomes APPR and then its default external value. "!!" does not
        // match, because the pattern needs at least one character between the marks.
        if(v instanceof String && info.domainId != null && ((String)v).matches("!.+!"))
            v = mbo.getTranslator().toExternalDefaultValue(info.domainId, ((String)v).substring(1, ((String)v).length() - 1));
        // The old value and old previous are both kept, so a throw from validate or action
        // restores them exactly.
        MaxType old = value;
        MaxType oldPrevious = previous;
        previous = old;
        value = type(v);
        try
        {
            // With accessModifier 9 (NOVALIDATION | NOACTION), both hooks are skipped and the new
            // value is stored unchecked.
            if((accessModifier & NOVALIDATION) == 0)
                field.validate();
            if((accessModifier & NOACTION) == 0)
                field.action();
        }
        catch(MXException | RemoteException | RuntimeException e)
        {
            value = old;
            previous = oldPrevious;
            throw e;
        }
        // This runs only after the value is accepted and only when it actually changed, so a
        // rejected or unchanged value never reaches the record's key propagation.
        if(info.key && !Objects.equals(old.asObject(), value.asObject()))
            mbo.propagateKey(getName(), value.asString());
    }

    public void setReadOnly(boolean b) throws MXException, RemoteException
    {
        setFlag(READONLY, b);
    }

    public void setRequired(boolean b) throws MXException, RemoteException
    {
        setFlag(REQUIRED, b);
    }

    public void setFlag(long flag, boolean state) throws MXException, RemoteException
    {
        flags = state ? flags | flag : flags & ~flag;
    }

    boolean isReadOnly()
    {
        return (flags & READONLY) == READONLY;
    }

    boolean isRequired()
    {
        return (flags & REQUIRED) != 0;
    }

    /** True when the value differs from the one fetched or last saved. */
    public boolean isModified() throws MXException, RemoteException
    {
        // Setting a value back to the fetched one makes this false again, because set never
        // changes initial.
        return !Objects.equals(initial, value.asObject());
    }

    /** The value before the latest change. */
    public MaxType getPreviousValue() throws MXException, RemoteException
    {
        return previous;
    }

    public MaxType getCurrentValue() throws MXException, RemoteException
    {
        return value;
    }

    public String getColumnTitle() throws MXException, RemoteException
    {
        return getName().toLowerCase();
    }

    /** Takes the next number of the AUTOKEY counter named after the attribute. */
    public void autoKey() throws MXException, RemoteException
    {
        UserInfo ui = mbo.getUserInfo();
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(ui.getConnectionKey());
        // Increments the counter and returns the new seed in one statement, through PostgreSQL's
        // RETURNING clause.
        try(PreparedStatement ps = con.prepareStatement("update autokey set seed = seed + 1 where autokeyname = ? returning seed"))
        {
            ps.setString(1, getName());
            try(ResultSet rs = ps.executeQuery())
            {
                if(!rs.next())
                    throw new MXApplicationException("system", "noautokey", new Object[] {getName()});
                set(rs.getString(1), NOACCESSCHECK | NOVALIDATION);
            }
        }
        catch(SQLException e)
        {
            throw MboSet.sqlError(con, e);
        }
        finally
        {
            // Released on success and failure alike, under the same user key used to get it.
            db.freeConnection(ui.getConnectionKey());
        }
    }
}
