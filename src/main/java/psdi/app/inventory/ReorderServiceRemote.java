package psdi.app.inventory;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface ReorderServiceRemote extends Remote
{
    /** State 1 takes the lock, state 2 releases it. */
    void changeState(UserInfo ui, int state, String type, String key, String site, String org) throws MXException, RemoteException;

    /** The same for a lock held by site and organization alone (DIRECTORDER). */
    void changeState(UserInfo ui, int state, String type, String site, String org) throws MXException, RemoteException;

    void monitorThisLock(UserInfo ui, String type, String key, Date lockDate, String site, String org) throws MXException, RemoteException;

    /** Opens the reorder pad of a lock: takes the lock unless view only, and selects the pad's rows. */
    ReorderSetRemote openReorderPad(UserInfo ui, String type, String key, String site, String org, boolean viewOnly) throws MXException, RemoteException;
}
