package psdi.app.site;

import java.rmi.RemoteException;

import psdi.mbo.KeyValue;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Keeps the user's current organization and site in step with the record this set is on, and puts
 * back the starting pair when the set is cleared, removed from, reset or finalized.
 */
public class OrganizationSet extends MboSet implements OrganizationSetRemote
{
    /**
     * These are filled on the first publish and never overwritten, so a restore always returns to
     * the values the user had before this set first moved.
     */
    private String oldSite = null;
    private String oldOrg = null;
    public OrganizationSet(MboServerInterface ms) throws MXException,
            RemoteException
    {
        super(ms);
    }

    public String getName()
    {
        return "ORGANIZATION";
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        Mbo mbo = new Organization(ms);
        return mbo;
    }

    /**
     * Every move publishes its result. A move that lands on no record passes null, which restores
     * the starting organization and site.
     */
    public MboRemote moveToKey(KeyValue key) throws MXException, RemoteException
    {
        MboRemote mbo = super.moveToKey(key);
        publishOrgid(mbo);
        return mbo;
    }

    public MboRemote moveNext() throws MXException, RemoteException
    {
        MboRemote mbo = super.moveNext();
        publishOrgid(mbo);
        return mbo;
    }

    public MboRemote movePrev() throws MXException, RemoteException
    {
        MboRemote mbo = super.movePrev();
        publishOrgid(mbo);
        return mbo;
    }

    public MboRemote moveFirst() throws MXException, RemoteException
    {
        MboRemote mbo = super.moveFirst();
        publishOrgid(mbo);
        return mbo;
    }

    public MboRemote moveLast() throws MXException, RemoteException
    {
        MboRemote mbo = super.moveLast();
        publishOrgid(mbo);
        return mbo;
    }

    public MboRemote moveTo(int pos) throws MXException, RemoteException
    {
        MboRemote mbo = super.moveTo(pos);
        publishOrgid(mbo);
        return mbo;
    }

    /**
     * Clearing, removing, resetting and finalizing all pass null, restoring the starting
     * organization and site.
     */
    public void clear() throws MXException, RemoteException
    {
        super.clear();
        publishOrgid(null);
    }

    public void remove() throws MXException, RemoteException
    {
        super.remove(getCurrentPosition());
        publishOrgid(null);
    }

    public void deleteAndRemove() throws MXException, RemoteException
    {
        super.deleteAndRemove(getCurrentPosition());
        publishOrgid(null);
    }

    public void reset() throws MXException, RemoteException
    {
        super.reset();
        publishOrgid(null);
    }

    public void resetForRefreshOnSave() throws MXException, RemoteException
    {
        super.resetForRefreshOnSave();
        publishOrgid(null);
    }

    public void finalize()
    {
        super.finalize();
        publishOrgid(null);
    }

    /**
     * Any failure is swallowed and leaves the user's organization and site as they were. That
     * includes a null site list while the cache is unloaded, or an org with no entry in the list.
     */
    protected void publishOrgid(MboRemote mbo)
    {
        try
        {
            // Try to find the starting organization.
            if (oldOrg == null)
            {
                oldOrg = this.getUserInfo().getOrganization();
                oldSite = this.getUserInfo().getSite();
                if (oldOrg == null || oldOrg.equals("") == true)
                {
                    oldOrg = this.getUserInfo().getLoginOrganization();
                }
                if (oldSite == null || oldSite.equals("") == true)
                {
                    oldSite = this.getUserInfo().getLoginSite();
                }
            }

            // If mbo is null, then this is a call to clear, remove or similar,
            // which means we have to restore the initial organization.
            String newOrg = null;
            String newSite = null;
            if (mbo == null)
            {
                newOrg = oldOrg;
                newSite = oldSite;
            }
            else
            {
                newOrg = ((OrganizationRemote) mbo).getString("ORGID");
            }

            // If the org has changed, then reset the site as well
            // to be something which the new org at least has some knowledge of.
            if (newOrg.equals(oldOrg) == true)
            {
                // An unchanged org keeps the starting site. A different org leaves newSite null,
                // so a site of that org is looked up below.
                newSite = oldSite;
            }
            if (newSite == null || newSite.equals("") == true)
            {
                // The list is a Hashtable's toString, e.g. "{S1=A, S2=B}". Dropping the braces
                // and adding "," after the last entry lets "=B," match B's entry, not "=BC,".
                // Cutting before it leaves "S1=A, S2". The text after the last ", " gives "S2".
                // When the match is the first entry there is no separator, and the whole prefix is
                // the site.
                String siteOrgList = ((SiteService) getMboServer()).getSiteOrgList();
                siteOrgList = siteOrgList.substring(1, siteOrgList.length() - 1) + ",";
                int pos = siteOrgList.indexOf("=" + newOrg + ",");
                String prefix = siteOrgList.substring(0,pos);
                pos = prefix.lastIndexOf(", ");
                if (pos>=0)
                {
                    newSite = prefix.substring(pos+2,prefix.length()); 
                }
                else
                {
                    newSite = prefix;
                }
            }

            this.getUserInfo().setOrganization(newOrg);
            this.getUserInfo().setSite(newSite);
        }
        catch (Throwable exc)
        {
        }
    }
}
