package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface SiteUserSetRemote extends MboSetRemote
{
    /** The user's LABOR record in the organization of the set user's current site, or null. */
    MboRemote getCurrentSiteLaborForUserName(String userName) throws MXException, RemoteException;
}
