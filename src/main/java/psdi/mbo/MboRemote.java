package psdi.mbo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

/** A business record. Attribute names are case-insensitive; "rel.attr" reads through a relationship. */
public interface MboRemote extends Remote
{
    /** "" for a null value. */
    String getString(String attr) throws MXException, RemoteException;

    /** 0 for a null value. */
    double getDouble(String attr) throws MXException, RemoteException;

    boolean getBoolean(String attr) throws MXException, RemoteException;

    int getInt(String attr) throws MXException, RemoteException;

    long getLong(String attr) throws MXException, RemoteException;

    Date getDate(String attr) throws MXException, RemoteException;

    boolean isNull(String attr) throws MXException, RemoteException;

    /** The lookup list of the attribute's field class; null when it has none. */
    MboSetRemote getList(String attr) throws MXException, RemoteException;

    void setValue(String attr, String value, long accessModifier) throws MXException, RemoteException;

    void setValue(String attr, double value, long accessModifier) throws MXException, RemoteException;

    void setValue(String attr, String value) throws MXException, RemoteException;

    void setValueNull(String attr, long accessModifier) throws MXException, RemoteException;

    void setFieldFlag(String attr, long flag, boolean state) throws MXException, RemoteException;

    /** The set a relationship of this record names. */
    MboSetRemote getMboSet(String relationshipName) throws MXException, RemoteException;

    UserInfo getUserInfo() throws RemoteException;

    boolean toBeAdded() throws RemoteException;

    boolean toBeDeleted() throws RemoteException;

    void delete() throws MXException, RemoteException;

    /** The object name in upper case. */
    String getName() throws RemoteException;

    MboValueData getMboValueData(String attr) throws MXException, RemoteException;

    /** While off, a change of a key attribute is not passed on to the related records. */
    void setPropagateKeyFlag(boolean on) throws MXException, RemoteException;
}
