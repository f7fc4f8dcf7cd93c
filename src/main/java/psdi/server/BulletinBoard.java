package psdi.server;

import java.util.HashSet;
import java.util.Set;

import psdi.security.UserInfo;
import psdi.util.MXException;

/** Keys posted for everyone or for one user; a key stays posted until it is removed. */
public class BulletinBoard
{
    private final Set<String> posted = new HashSet<>();

    private static String userKey(String key, UserInfo ui)
    {
        return key + "\u0000" + ui.getUserName();
    }

    public synchronized void post(String key)
    {
        posted.add(key);
    }

    public synchronized void post(String key, UserInfo ui)
    {
        posted.add(userKey(key, ui));
    }

    public synchronized void remove(String key)
    {
        posted.remove(key);
    }

    public synchronized void remove(String key, UserInfo ui)
    {
        posted.remove(userKey(key, ui));
    }

    /** True when the key is posted for this user. */
    public synchronized boolean isPosted(String key, UserInfo ui) throws MXException, java.rmi.RemoteException
    {
        return posted.contains(userKey(key, ui));
    }
}
