package psdi.mbo;

import java.rmi.RemoteException;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A field whose value must be found in another object: the relationship's where clause (":attr"
 * binds this record's values) selects the rows that match the value.
 */
public class MAXTableDomain extends MboValueAdapter
{
    private String objectName;
    private String where;
    private String listCriteria;
    private String errorGroup = "system";
    private String errorKey = "notvalid";

    public MAXTableDomain(MboValue mbv)
    {
        super(mbv);
    }

    /** The message validate throws when the value is not found; its parameter is the value. */
    public void setErrorMessage(String group, String key)
    {
        errorGroup = group;
        errorKey = key;
    }

    public void setRelationship(String objectName, String where) throws MXException
    {
        this.objectName = objectName;
        this.where = where;
    }

    /** Restricts the list getList gives; ":attr" binds this record's values. */
    public void setListCriteria(String where) throws MXException
    {
        listCriteria = where;
    }

    /** The rows that match the relationship for the current value. */
    public MboSetRemote getMboSet() throws MXException, RemoteException
    {
        return getMboValue().getMbo().getMboSet("$" + getMboValue().getName() + "." + objectName, objectName, where);
    }

    public void validate() throws MXException, RemoteException
    {
        if(!getMboValue().isNull() && getMboSet().isEmpty())
            throw new MXApplicationException(errorGroup, errorKey, new Object[] {getMboValue().getString()});
    }

    public MboSetRemote getList() throws MXException, RemoteException
    {
        Mbo mbo = getMboValue().getMbo();
        MboSetRemote list = MXServer.getMXServer().getMboSet(objectName, mbo.getUserInfo());
        if(listCriteria != null)
            list.setWhere(new SqlFormat(mbo, listCriteria));
        return list;
    }
}
