/*
 * Remote contract of a set of records of one object. Callers narrow it with a where clause,
 * query-by-example values and an order, read rows by index or in blocks of MboValueData, add and
 * delete rows, then save or reset. Because it is an RMI Remote interface, every method declares
 * RemoteException.
 */
package psdi.mbo;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/** The records of one object that match the set's where clause, query by example and order. */
public interface MboSetRemote extends Remote
{
    MboRemote add() throws MXException, RemoteException;

    MboRemote add(long accessModifier) throws MXException, RemoteException;

    void close() throws MXException, RemoteException;

    int count() throws MXException, RemoteException;

    void deleteAll(long accessModifier) throws MXException, RemoteException;

    MXTransaction getMXTransaction() throws RemoteException;

    void setMXTransaction(MXTransaction txn) throws RemoteException;

    /** Null past the last row. */
    MboRemote getMbo(int index) throws MXException, RemoteException;

    MboSetInfo getMboSetInfo() throws RemoteException;

    /**
     * Each MboValueData gives a value both as its object and as text, so a client can read a block
     * of rows without fetching each record.
     */
    MboValueData[][] getMboValueData(int startIndex, int count, String[] attrs) throws MXException, RemoteException;

    boolean isEmpty() throws MXException, RemoteException;

    void reset() throws MXException, RemoteException;

    void save() throws MXException, RemoteException;

    void setOrderBy(String orderBy) throws MXException, RemoteException;

    void setQbe(String attr, String value) throws MXException, RemoteException;

    void setQbeExactMatch(boolean exact) throws MXException, RemoteException;

    void setWhere(String where) throws MXException, RemoteException;

    /** A where clause whose values go to the database as parameters. */
    void setWhere(SqlFormat where) throws MXException, RemoteException;

    void setFlag(long flag, boolean state) throws RemoteException;

    double sum(String attr) throws MXException, RemoteException;

    double max(String attr) throws MXException, RemoteException;

    UserInfo getUserInfo() throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    String getName() throws RemoteException;
}
