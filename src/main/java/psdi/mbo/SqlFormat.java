package psdi.mbo;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MaxType;

/**
 * SQL text with bind names: ":yes" and ":no" (any case) are booleans, ":1", ":2", ... take the
 * values given to setObject, and any other ":attr" takes the value of the record's attribute.
 * Names inside quoted literals and "::" casts are left alone.
 */
public class SqlFormat
{
    /** Gives the value for a bind name. */
    interface Lookup
    {
        Object valueOf(String name) throws MXException, RemoteException;
    }

    private final String sql;
    private final MboRemote mbo;
    private final UserInfo ui;
    private final Map<String, Object> bound = new HashMap<>();

    public SqlFormat(String sql)
    {
        this(null, null, sql);
    }

    public SqlFormat(UserInfo ui, String sql)
    {
        this(ui, null, sql);
    }

    public SqlFormat(MboRemote mbo, String sql)
    {
        this(null, mbo, sql);
    }

    private SqlFormat(UserInfo ui, MboRemote mbo, String sql)
    {
        this.ui = ui;
        this.mbo = mbo;
        this.sql = sql;
    }

    /** Binds :index to the value, read as the type of objectName.attrName. */
    public void setObject(int index, String objectName, String attrName, String value) throws MXException, RemoteException
    {
        MboValueInfo vi = MXServer.getMXServer().getMaximoDD().getMboSetInfo(objectName).getMboValueInfo(attrName);
        Locale l = ui == null ? Locale.getDefault() : ui.getLocale();
        TimeZone tz = ui == null ? TimeZone.getDefault() : ui.getTimeZone();
        bound.put(Integer.toString(index), new MaxType(l, tz, vi.type, value).asObject());
    }

    /** The SQL with every bind name replaced by its value as a literal; an unbound index gives null. */
    public String format() throws MXException, RemoteException
    {
        return format(null);
    }

    /** With params, the SQL with "?" for each bind name and its value added to params; else format(). */
    String format(List<Object> params) throws MXException, RemoteException
    {
        return bind(sql, name -> {
            if(Character.isDigit(name.charAt(0)))
                return bound.get(name);
            return ((Mbo)mbo).getMboValue(name).getObject();
        }, params);
    }

    public static String getUpperFunction(String column)
    {
        return "upper(" + column + ")";
    }

    /** The SQL here is written for PostgreSQL alone, so no database property changes how it is formatted. */
    public static void setDBProperties(Properties p)
    {
    }

    /**
     * Replaces each bind name: with "?" and its value added to params, or, when params is null,
     * with the value as a literal.
     */
    static String bind(String sql, Lookup lookup, List<Object> params) throws MXException, RemoteException
    {
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while(i < sql.length())
        {
            char c = sql.charAt(i);
            if(c == '\'')
                quoted = !quoted;
            int end = i + 1;
            while(!quoted && c == ':' && end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_'))
                end++;
            if(end == i + 1 || (i > 0 && sql.charAt(i - 1) == ':'))
            {
                out.append(c);
                i++;
                continue;
            }
            String name = sql.substring(i + 1, end);
            Object value = name.equalsIgnoreCase("yes") ? Boolean.TRUE : name.equalsIgnoreCase("no") ? Boolean.FALSE : lookup.valueOf(name);
            if(params == null)
                out.append(literal(value));
            else
            {
                out.append('?');
                params.add(value);
            }
            i = end;
        }
        return out.toString();
    }

    static String literal(Object v)
    {
        if(v == null)
            return "null";
        if(v instanceof Boolean)
            return v.toString();
        if(v instanceof Double)
            return BigDecimal.valueOf((Double)v).toPlainString();
        if(v instanceof Number)
            return v.toString();
        if(v instanceof Date)
            return "timestamp '" + new Timestamp(((Date)v).getTime()) + "'";
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
