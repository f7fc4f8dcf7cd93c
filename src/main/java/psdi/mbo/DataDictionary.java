/*
 * Loads the dictionary over one connection in a fixed order: services, objects, then columns of
 * persistent objects from JDBC metadata, MAXATTRIBUTE rows that refine or add attributes,
 * relationships grouped by their parent object's service, and synonym values for the translator.
 * createMboSet builds sets from an object's info, creating custom set classes through newInstance.
 */
package psdi.mbo;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MaxType;

/**
 * The data dictionary, read once at start: services, objects and their attributes (table columns
 * from the database's metadata, the rest from MAXATTRIBUTE), relationships and value lists.
 */
public class DataDictionary
{
    /**
     * Keys are upper-cased service names; insertion order keeps MAXSERVICE's row order for
     * getServices.
     */
    private final Map<String, String> services = new LinkedHashMap<>();
    private final Map<String, MboSetInfo> objects = new HashMap<>();
    private final Map<String, List<RelationInfo>> relations = new HashMap<>();
    private final RelationList relationList = new RelationList();
    private final Translator translator = new Translator();

    public DataDictionary(Connection con, String schema) throws SQLException
    {
        // One statement serves every query; each result set closes before the next query, since a
        // statement keeps one open result set.
        try(Statement st = con.createStatement())
        {
            try(ResultSet rs = st.executeQuery("select servicename, classname from maxservice"))
            {
                while(rs.next())
                    services.put(rs.getString(1).toUpperCase(), rs.getString(2));
            }
            // servicename must be non-null, since it is upper-cased.
            try(ResultSet rs = st.executeQuery("select objectname, classname, servicename, persistent from maxobject"))
            {
                while(rs.next())
                    objects.put(rs.getString(1).toUpperCase(), new MboSetInfo(rs.getString(1), rs.getString(2), rs.getString(3).toUpperCase(), rs.getBoolean(4)));
            }
            DatabaseMetaData md = con.getMetaData();
            // Runs once all objects are loaded; only persistent objects have table columns read
            // from the metadata.
            for(MboSetInfo info : objects.values())
                if(info.persistent)
                    readColumns(md, schema, info);
            // Runs after readColumns, so a row for an existing column refines it and any other row
            // adds a non-persistent attribute.
            try(ResultSet rs = st.executeQuery("select objectname, attributename, classname, maxtype, scale, required, domainid from maxattribute"))
            {
                while(rs.next())
                {
                    // The object must have been loaded from MAXOBJECT, else info is null here.
                    MboSetInfo info = objects.get(rs.getString(1).toUpperCase());
                    MboValueInfo mvi = info.getMboValueInfo(rs.getString(2));
                    if(mvi == null)
                    {
                        mvi = new MboValueInfo(rs.getString(2));
                        mvi.persistent = false;
                        info.addMboValueInfo(mvi);
                    }
                    mvi.fieldClass = rs.getString(3);
                    // Type and scale change only when given, keeping the metadata's values on
                    // null; required and domainId are always overwritten.
                    if(rs.getString(4) != null)
                        mvi.type = MaxType.typeOf(rs.getString(4));
                    if(rs.getObject(5) != null)
                        mvi.scale = rs.getInt(5);
                    mvi.required = rs.getBoolean(6);
                    mvi.domainId = rs.getString(7);
                }
            }
            try(ResultSet rs = st.executeQuery("select name, parent, child, whereclause from maxrelationship"))
            {
                while(rs.next())
                {
                    RelationInfo ri = new RelationInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
                    // The parent must be a loaded object; each service's list starts on its first
                    // relationship.
                    relations.computeIfAbsent(objects.get(ri.parent).serviceName, s -> new ArrayList<>()).add(ri);
                }
            }
            // Each SYNONYMDOMAIN row goes to the translator as domain id, maxvalue, value and
            // default flag.
            try(ResultSet rs = st.executeQuery("select domainid, maxvalue, value, defaults from synonymdomain"))
            {
                while(rs.next())
                    translator.add(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBoolean(4));
            }
        }
        con.commit();
    }

    private static void readColumns(DatabaseMetaData md, String schema, MboSetInfo info) throws SQLException
    {
        // The table name reaches getColumns and getPrimaryKeys in lower case, so the table must be
        // stored under that name.
        String table = info.name.toLowerCase();
        try(ResultSet rs = md.getColumns(null, schema, table, null))
        {
            while(rs.next())
            {
                MboValueInfo mvi = new MboValueInfo(rs.getString("COLUMN_NAME"));
                int jdbcType = rs.getInt("DATA_TYPE");
                // For example a NUMERIC(10,2) column gets type 8 and scale 2 from DECIMAL_DIGITS;
                // other types keep the default scale.
                switch(jdbcType)
                {
                case Types.SMALLINT: case Types.INTEGER: mvi.type = 6; break;
                case Types.BIGINT: mvi.type = 7; break;
                case Types.NUMERIC: case Types.DECIMAL: mvi.type = 8; mvi.scale = rs.getInt("DECIMAL_DIGITS"); break;
                case Types.REAL: case Types.FLOAT: case Types.DOUBLE: mvi.type = 9; break;
                case Types.DATE: mvi.type = 3; break;
                case Types.TIMESTAMP: mvi.type = 4; break;
                case Types.TIME: mvi.type = 5; break;
                case Types.BIT: case Types.BOOLEAN: mvi.type = 12; break;
                // Any other type is 14 when the database names it text, else 0, as for VARCHAR.
                default: mvi.type = "text".equals(rs.getString("TYPE_NAME")) ? 14 : 0;
                }
                info.addMboValueInfo(mvi);
            }
        }
        // Each primary-key column must be among those just read, else this lookup gives null.
        try(ResultSet rs = md.getPrimaryKeys(null, schema, table))
        {
            while(rs.next())
                info.getMboValueInfo(rs.getString("COLUMN_NAME")).key = true;
        }
    }

    /** Service name to service class. */
    public Map<String, String> getServices()
    {
        return services;
    }

    public RelationList getRelationList()
    {
        return relationList;
    }

    /** The dictionary's relationships whose parent object belongs to the service. */
    public List<RelationInfo> getRelations(String serviceName)
    {
        // An unknown service gets a fresh empty list, not null, and adding to it stores nothing.
        return relations.getOrDefault(serviceName, new ArrayList<>());
    }

    public Translator getTranslator()
    {
        return translator;
    }

    public MboSetInfo getMboSetInfo(String objectName) throws MXException
    {
        // Lookup ignores case; an unknown object throws system/noobject with the name as
        // parameter.
        MboSetInfo info = objects.get(objectName.toUpperCase());
        if(info == null)
            throw new MXApplicationException("system", "noobject", new Object[] {objectName});
        return info;
    }

    /** A new set of the object, of its set class, served by the given service. */
    public MboSetRemote createMboSet(String objectName, MboServerInterface service, UserInfo ui) throws MXException, RemoteException
    {
        return createMboSet(objectName, service, ui, null, "");
    }

    /** A new set whose owner and relationship where clause are known before its init runs. */
    MboSet createMboSet(String objectName, MboServerInterface service, UserInfo ui, Mbo owner, String where) throws MXException, RemoteException
    {
        MboSetInfo info = getMboSetInfo(objectName);
        // No set class means a plain MboSet; otherwise the class needs a public MboServerInterface
        // constructor.
        MboSet set = info.setClass == null ? new MboSet(service) : (MboSet)newInstance(info.setClass, MboServerInterface.class, service);
        // Owner and where clause are set before setup runs; the public overload passes null and
        // empty.
        set.setRelationship(owner, where);
        set.setup(info.copy(), ui);
        return set;
    }

    /** Creates a class through its one-argument constructor, passing on what the constructor throws. */
    static Object newInstance(String className, Class<?> argType, Object arg) throws MXException, RemoteException
    {
        try
        {
            return Class.forName(className).getConstructor(argType).newInstance(arg);
        }
        catch(InvocationTargetException e)
        {
            // MXException and RemoteException from the constructor are rethrown unchanged; any
            // other cause is wrapped with the class name.
            if(e.getCause() instanceof MXException)
                throw (MXException)e.getCause();
            if(e.getCause() instanceof RemoteException)
                throw (RemoteException)e.getCause();
            throw new IllegalStateException(className, e.getCause());
        }
        catch(ReflectiveOperationException e)
        {
            // A missing class or constructor, or no access, also becomes IllegalStateException
            // carrying the class name.
            throw new IllegalStateException(className, e);
        }
    }
}
