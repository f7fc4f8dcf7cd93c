package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** A location of a site: a storeroom, a courier, labor, an operating location, ... */
public class Location extends Mbo implements LocationRemote
{
    public Location(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public boolean isStore() throws MXException, RemoteException
    {
        return getTranslator().toInternalString("LOCTYPE", getString("type")).equals("STOREROOM");
    }

    /** A user may use the storerooms of the sites the user is a SITEUSER of. */
    public void authorizeUserStore(String userName) throws MXException, RemoteException
    {
        SqlFormat where = new SqlFormat(getUserInfo(), "username = :1 and siteid = :2");
        where.setObject(1, "SITEUSER", "username", userName);
        where.setObject(2, "SITEUSER", "siteid", getString("siteid"));
        MboSetRemote siteUsers = MXServer.getMXServer().getMboSet("SITEUSER", getUserInfo());
        siteUsers.setWhere(where);
        if(siteUsers.isEmpty())
            throw new MXApplicationException("locations", "storeNotAuthorized", new Object[] {userName, getString("location")});
    }
}
