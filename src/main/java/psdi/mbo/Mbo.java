package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A business record of a set. It keeps one value per attribute of its object and one set per
 * relationship name it was asked for; the hooks below do nothing here.
 */
public class Mbo implements MboRemote
{
    public static final long NOACCESSCHECK = 2L;

    private final MboSet set;
    private final Map<String, MboValue> values = new LinkedHashMap<>();
    private final Map<String, MboSet> related = new LinkedHashMap<>();
    boolean added;
    boolean deleted;
    private boolean propagateKeyFlag = true;

    public Mbo(MboSet ms) throws MXException, RemoteException
    {
        set = ms;
    }

    /**
     * Fills the values (for a new record null, and false for yes/no) and runs each field's
     * initValue and init, then init.
     */
    void load(Map<String, Object> row) throws MXException, RemoteException
    {
        for(MboValueInfo mvi : set.getMboSetInfo().getAttributes())
            values.put(mvi.getName(), new MboValue(this, mvi, row != null ? row.get(mvi.getName()) : mvi.type == 12 ? Boolean.FALSE : null));
        for(MboValue v : values.values())
            v.createField();
        for(MboValue v : values.values())
            v.getField().initValue();
        for(MboValue v : values.values())
            v.getField().init();
        init();
        if(row != null)
            saved();
    }

    /** Every value becomes unmodified. */
    void saved()
    {
        for(MboValue v : values.values())
            v.saved();
    }

    Collection<MboValue> getValues()
    {
        return values.values();
    }

    Collection<MboSet> getRelatedSets()
    {
        return related.values();
    }

    boolean isModified() throws MXException, RemoteException
    {
        for(MboValue v : values.values())
            if(v.isModified())
                return true;
        return false;
    }

    /** Follows "rel.attr" paths; null when a relationship on the way has no row. */
    private MboValue find(String attr) throws MXException, RemoteException
    {
        int dot = attr.indexOf('.');
        if(dot < 0)
            return getMboValue(attr);
        Mbo first = (Mbo)getMboSet(attr.substring(0, dot)).getMbo(0);
        return first == null ? null : first.find(attr.substring(dot + 1));
    }

    public MboValue getMboValue(String attr) throws MXException
    {
        MboValue v = values.get(attr.toUpperCase());
        if(v == null)
            throw new MXApplicationException("system", "noattribute", new Object[] {attr, set.getMboSetInfo().name});
        return v;
    }

    public String getString(String attr) throws MXException, RemoteException
    {
        MboValue v = find(attr);
        return v == null ? "" : v.getString();
    }

    public double getDouble(String attr) throws MXException, RemoteException
    {
        MboValue v = find(attr);
        return v == null ? 0.0 : v.getDouble();
    }

    public boolean getBoolean(String attr) throws MXException, RemoteException
    {
        MboValue v = find(attr);
        return v != null && v.getBoolean();
    }

    public int getInt(String attr) throws MXException, RemoteException
    {
        MboValue v = find(attr);
        return v == null ? 0 : v.getInt();
    }

    public long getLong(String attr) throws MXException, RemoteException
    {
        MboValue v = find(attr);
        return v == null ? 0L : v.getLong();
    }

    public Date getDate(String attr) throws MXException, RemoteException
    {
        MboValue v = find(attr);
        return v == null ? null : v.getDate();
    }

    public boolean isNull(String attr) throws MXException, RemoteException
    {
        MboValue v = find(attr);
        return v == null || v.isNull();
    }

    public MboValueData getMboValueData(String attr) throws MXException, RemoteException
    {
        MboValue v = getMboValue(attr);
        return new MboValueData(v.getObject(), v.getString());
    }

    /** The lookup list of the attribute's field class; null when it has none. */
    public MboSetRemote getList(String attr) throws MXException, RemoteException
    {
        return getMboValue(attr).getField().getList();
    }

    public void setValue(String attr, String value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attr).set(value, accessModifier);
    }

    public void setValue(String attr, double value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attr).set(value, accessModifier);
    }

    public void setValue(String attr, boolean value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attr).set(value, accessModifier);
    }

    public void setValue(String attr, Date value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attr).set(value, accessModifier);
    }

    public void setValue(String attr, String value) throws MXException, RemoteException
    {
        setValue(attr, value, 0L);
    }

    public void setValue(String attr, long value) throws MXException, RemoteException
    {
        getMboValue(attr).set(value, 0L);
    }

    public void setValueNull(String attr, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attr).set(null, accessModifier);
    }

    public void setFieldFlag(String attr, long flag, boolean state) throws MXException, RemoteException
    {
        getMboValue(attr).setFlag(flag, state);
    }

    public void setFieldFlag(String[] attrs, long flag, boolean state) throws MXException, RemoteException
    {
        for(String attr : attrs)
            setFieldFlag(attr, flag, state);
    }

    public MboSetRemote getMboSet(String relationshipName) throws MXException, RemoteException
    {
        RelationInfo ri = MXServer.getMXServer().getMaximoDD().getRelationList().get(getName(), relationshipName);
        if(ri == null)
            throw new MXApplicationException("system", "norelationship", new Object[] {relationshipName, getName()});
        return related(relationshipName, ri.child, ri.where);
    }

    /** A named set of all the object's rows. */
    public MboSetRemote getMboSet(String name, String objectName) throws MXException, RemoteException
    {
        return related(name, objectName, "");
    }

    /**
     * A named set of the object's rows that the where clause selects; a new where clause gives a
     * new set. It joins this record's transaction, so saving either saves both.
     */
    public MboSetRemote getMboSet(String name, String objectName, String where) throws MXException, RemoteException
    {
        return related(name, objectName, where);
    }

    private MboSet related(String name, String objectName, String where) throws MXException, RemoteException
    {
        MboSet s = related.get(name.toUpperCase());
        if(s != null && s.getName().equalsIgnoreCase(objectName) && s.isRelatedBy(where))
            return s;
        MXServer server = MXServer.getMXServer();
        MboServerInterface service = (MboServerInterface)server.lookup(server.getMaximoDD().getMboSetInfo(objectName).serviceName);
        s = server.getMaximoDD().createMboSet(objectName, service, getUserInfo(), this, where);
        s.setMXTransaction(set.getMXTransaction());
        related.put(name.toUpperCase(), s);
        return s;
    }

    /** Passes a changed key to the records of the sets related to this one. */
    void propagateKey(String keyName, String newValue) throws MXException, RemoteException
    {
        if(!propagateKeyFlag)
            return;
        for(MboSet s : related.values())
            for(Mbo m : s.loadedRows())
                m.propagateKeyValue(keyName, newValue);
    }

    /** Called with the owner's changed key; a record with an attribute of that name takes the value. */
    public void propagateKeyValue(String keyName, String newValue) throws MXException, RemoteException
    {
        if(values.containsKey(keyName.toUpperCase()))
            setValue(keyName, newValue, 11L);
    }

    public void setPropagateKeyFlag(boolean on) throws MXException, RemoteException
    {
        propagateKeyFlag = on;
    }

    public MboRemote getOwner() throws RemoteException
    {
        return set.getOwner();
    }

    public MboSetRemote getThisMboSet() throws RemoteException
    {
        return set;
    }

    MboSet getMboSetObject()
    {
        return set;
    }

    public MboServerInterface getMboServer() throws RemoteException
    {
        return set.getMboServer();
    }

    public Translator getTranslator() throws RemoteException
    {
        return MXServer.getMXServer().getMaximoDD().getTranslator();
    }

    public UserInfo getUserInfo() throws RemoteException
    {
        return set.getUserInfo();
    }

    public String getName() throws RemoteException
    {
        return set.getName();
    }

    public boolean toBeAdded() throws RemoteException
    {
        return added;
    }

    public boolean toBeDeleted() throws RemoteException
    {
        return deleted;
    }

    public void delete() throws MXException, RemoteException
    {
        delete(0L);
    }

    /** Marks the record deleted; canDelete may refuse unless the modifier skips the access check. */
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        if((accessModifier & NOACCESSCHECK) == 0)
            canDelete();
        deleted = true;
    }

    public void undelete() throws MXException, RemoteException
    {
        deleted = false;
    }

    /** Runs when the record is created or fetched, after its fields' init. */
    public void init() throws MXException
    {
    }

    /** Runs on a record just added to a set. */
    public void add() throws MXException, RemoteException
    {
    }

    /** Refuses a delete by throwing. */
    public void canDelete() throws MXException, RemoteException
    {
    }

    /** Runs before the record is saved. */
    public void appValidate() throws MXException, RemoteException
    {
    }

    /** Runs when the set saves a new or changed record, just before it is written. */
    protected void save() throws MXException, RemoteException
    {
    }

    /** Adds a copy of this record to the set: every stored attribute that skipCopyField keeps. */
    public MboRemote copy(MboSetRemote target) throws MXException, RemoteException
    {
        Mbo copy = (Mbo)target.add();
        for(MboValue v : values.values())
            if(v.info.persistent && !v.info.key && !skipCopyField(v.info) && copy.values.containsKey(v.getName()))
                copy.getMboValue(v.getName()).set(v.getObject(), 11L);
        return copy;
    }

    /** True for an attribute a copy of the record leaves out. */
    protected boolean skipCopyField(MboValueInfo attr) throws MXException, RemoteException
    {
        return false;
    }

    /** The order attributes are validated in; null for the dictionary's order. */
    public String[] getValidateOrder()
    {
        return null;
    }

    /** The checks before a save: required values, then appValidate. */
    void validateRow() throws MXException, RemoteException
    {
        for(MboValue v : values.values())
            if(v.isRequired() && v.isNull())
                throw new MXApplicationException("system", "null", new Object[] {getName(), v.getName()});
        appValidate();
    }
}
