/*
 * Registers named relations from ORGANIZATION, SITE and SITEECOM records to their related tables,
 * and keeps an in-memory map from site id to org id. The map is filled on first use by
 * getOrgForSite or orgHasASite from the SITE set. restart empties it, putSite adds to it only once
 * it is loaded, and getSiteOrgList returns it as text or null before a load. Lookups normalize the
 * site key by the site id's type code captured during the load, then format the found org by the
 * org id's type code and scale.
 */
package psdi.app.site;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.RelationInfo;
import psdi.mbo.RelationList;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MaxType;

public class SiteService extends AppService implements SiteServiceRemote
{

    /**
     * Null means not yet loaded. It is volatile so that readers outside the synchronized loader
     * see the finished table once the loader swaps it in.
     */
    private volatile Hashtable siteOrgCache = null;

    /**
     * 99 matches no case in either switch of getOrgForSite, so until a load sets the real codes a
     * lookup falls through with org null.
     */
    private int siteDataType = 99;

    private int orgDataType = 99;

    /**
     * Scale read from the orgid attribute and applied when a numeric org id is formatted for
     * return.
     */
    private int orgScale = 0;

    public SiteService() throws RemoteException
    {
        super();
        siteOrgCache = null;
    }

    public SiteService(MXServer mxserver) throws RemoteException
    {
        super(mxserver);
        siteOrgCache = null;
    }

    public String getName()
    {
        return "SITE";
    }

    public void restart() throws RemoteException
    {
        // Dropping the cache before the base restart makes the next lookup reload the SITE table,
        // so stale mappings do not survive.
        siteOrgCache = null;
        super.restart();
    }

    public void createRelationList(RelationList relationList)
    {
        super.createRelationList(relationList);

        // Each relation is keyed by its parent object name, so the same name, such as MAXVARS or
        // AUTOKEY, can appear again under SITE with a different where clause.
        relationList.addRelation(new RelationInfo("ENABLEDSITE", "ORGANIZATION",
                "SITE", "orgid = :orgid and disabled=:NO"));
        relationList.addRelation(new RelationInfo("SITE", "ORGANIZATION",
                "SITE", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("FINANCIALPERIODS",
                "ORGANIZATION", "FINANCIALPERIODS", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("FINCNTRL", "ORGANIZATION",
                "FINCNTRL", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("GLCOMPONENTS",
                "ORGANIZATION", "GLCOMPONENTS", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("ACCOUNTDEFAULTS",
                "ORGANIZATION", "ACCOUNTDEFAULTS", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("CHARTOFACCOUNTS",
                "ORGANIZATION", "CHARTOFACCOUNTS", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("TAX", "ORGANIZATION", "TAX",
                "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("TAXTYPE", "ORGANIZATION",
                "TAXTYPE", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("WPEDITSETTING",
                "ORGANIZATION", "WPEDITSETTING", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("WORKTYPE", "ORGANIZATION",
                "WORKTYPE", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("ADDRESS", "ORGANIZATION",
                "ADDRESS", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("BASECURRENCY1",
                "ORGANIZATION", "CURRENCY",
                "currencycode = :basecurrency1"));
        relationList.addRelation(new RelationInfo("BASECURRENCY2",
                "ORGANIZATION", "CURRENCY",
                "currencycode = :basecurrency2"));
        relationList.addRelation(new RelationInfo("MAXVARS",
                "ORGANIZATION", "MAXVARS", "orgid = :orgid"));
        // AUTOKEY under ORGANIZATION keeps only org-level rows (siteid is null), while AUTOKEYALL
        // below also returns the site-level rows for the same org.
        relationList.addRelation(new RelationInfo("AUTOKEY",
                "ORGANIZATION", "AUTOKEY", "orgid = :orgid and siteid is null"));
        relationList.addRelation(new RelationInfo("AUTOKEYALL",
                "ORGANIZATION", "AUTOKEY", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("LABOR", "ORGANIZATION",
                "LABOR", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("TOLERANCE", "ORGANIZATION",
                "TOLERANCE", "orgid = :orgid"));
        
        
        relationList.addRelation(new RelationInfo("ADDRESSBILLTO", "SITE",
                "ADDRESS",
                "orgid = :orgid and addresscode = :billtoaddresscode"));
        relationList.addRelation(new RelationInfo("ADDRESSSHIPTO", "SITE",
                "ADDRESS",
                "orgid = :orgid and addresscode = :shiptoaddresscode"));
        relationList.addRelation(new RelationInfo("LABORBILLTO", "SITE",
                "LABOR", "orgid = :orgid and laborcode = :billtolaborcode"));
        relationList.addRelation(new RelationInfo("LABORSHIPTO", "SITE",
                "LABOR", "orgid = :orgid and laborcode = :shiptolaborcode"));
        relationList.addRelation(new RelationInfo("ORGANIZATION", "SITE",
                "ORGANIZATION", "orgid = :orgid"));
        relationList.addRelation(new RelationInfo("PRICALC", "SITE", "PRICALC",
                "siteid = :siteid"));
        relationList.addRelation(new RelationInfo("WORKPRIORITY", "SITE",
                "WORKPRIORITY", "siteid = :siteid"));
        relationList.addRelation(new RelationInfo("MAXVARS",
                "SITE", "MAXVARS", "siteid = :siteid"));
        relationList.addRelation(new RelationInfo("AUTOKEY",
                "SITE", "AUTOKEY", "orgid = :orgid and siteid = :siteid"));
        relationList.addRelation(new RelationInfo("LOCSYSTEM",
                "SITE", "LOCSYSTEM", "orgid = :orgid and siteid = :siteid"));
        // Unlike LOCSYSTEM, this binds systemid to the site's own primarysystem value, so it
        // selects the one system the site names.
        relationList.addRelation(new RelationInfo("PRIMARYSYSTEM", "SITE",
                "LOCSYSTEM", "systemid = :primarysystem and siteid = :siteid"));
        relationList.addRelation(new RelationInfo("SITEUSER", "SITE", "SITEUSER",
                "siteid = :siteid"));

        // These six names all target MAXVARINPUT with the same clause and differ only in name.
        relationList.addRelation(new RelationInfo("MAXVARINPUT",
                "ORGANIZATION", "MAXVARINPUT", "orgid = :orgid")); 
        relationList.addRelation(new RelationInfo("MAXVARINPUT2",
                "ORGANIZATION", "MAXVARINPUT", "orgid = :orgid")); 
        relationList.addRelation(new RelationInfo("MAXVARINPUT3",
                "ORGANIZATION", "MAXVARINPUT", "orgid = :orgid")); 
        relationList.addRelation(new RelationInfo("MAXVARINPUT4",
                "ORGANIZATION", "MAXVARINPUT", "orgid = :orgid")); 
        relationList.addRelation(new RelationInfo("MAXVARINPUTINVENTORYCOST",
                "ORGANIZATION", "MAXVARINPUT", "orgid = :orgid")); 

        relationList.addRelation(new RelationInfo("MAXVARINPUTINVENTORYDEFAULTS",
                "ORGANIZATION", "MAXVARINPUT", "orgid = :orgid")); 

        // relates site to vendor record in COMPANIES
        relationList.addRelation(new RelationInfo("VENDOR", "SITEECOM", "COMPANIES",
                "orgid = :orgid and company = :vendor"));

    }

    /**
     * The cache is filled aside and takes the place of the old one once the query has been read,
     * so a lookup during the load waits for it and a failed load leaves it to the next lookup. The
     * data types and scale are read before the empty check. So an empty SITE set still leaves a
     * non-null, empty cache and valid type codes, and it is not reloaded until restart. A site id
     * read twice keeps the last org.
     */
    private synchronized void loadSiteOrgCache(UserInfo userinfo)
            throws MXException, RemoteException
    {
        Hashtable cache = new Hashtable();
        MboSetRemote mboset = getMboSet("SITE", userinfo);
        siteDataType = mboset.getMboSetInfo().getMboValueInfo("siteid").getTypeAsInt();
        orgDataType = mboset.getMboSetInfo().getMboValueInfo("orgid").getTypeAsInt();
        orgScale = mboset.getMboSetInfo().getMboValueInfo("orgid").getScale();

        if (mboset.isEmpty())
        {
            siteOrgCache = cache;
            return;
        }
        String site = null;
        String org = null;
        MboRemote mbo = null;

        // Iterates until getMbo returns null rather than by count. Keys and values are the text of
        // the raw stored data objects, which the lookups below must reproduce to get a hit.
        for (int i = 0; (mbo = mboset.getMbo(i)) != null; i++)
        {
            site = mbo.getMboValueData("siteid").getDataAsObject().toString();
            org = mbo.getMboValueData("orgid").getDataAsObject().toString();
            cache.put(site, org);
        }
        siteOrgCache = cache;
    }

    public String getOrgForSite(String site, UserInfo userinfo)
            throws MXException, RemoteException
    {
        String org = null;

        // The first lookup triggers the load, and after it the type codes are real.
        if (siteOrgCache == null)
            loadSiteOrgCache(userinfo);
        String lookupkey = null;
        // Normalize the site key according to the data type of the site id
        switch (siteDataType)
        {
        // Codes 0 and 14 use the caller's text as the key unchanged, so it must match the stored
        // text exactly.
        case 0:
        case 14:
            org = (String) siteOrgCache.get(site);
            break;

        // For codes 1 and 2 the text is parsed and reformatted with the user's locale and time
        // zone before the lookup.
        case 1:
        case 2:
            MaxType md = new MaxType(userinfo.getLocale(), userinfo
                    .getTimeZone(), siteDataType, site);
            lookupkey = md.asString();
            org = (String) siteOrgCache.get(lookupkey);
            break;

        // Integer codes parse the input and rebuild the key with Integer.toString, so for example
        // "007" becomes the key "7".
        case 6:
        case 7:
            md = new MaxType(userinfo.getLocale(), userinfo.getTimeZone(),
                    siteDataType, site);
            int i = md.asInt();
            lookupkey = new Integer(i).toString();
            org = (String) siteOrgCache.get(lookupkey);
            break;

        // Decimal codes rebuild the key with Double.toString, so input "12" becomes "12.0". A hit
        // needs the cached key in that same form. Any type code not listed leaves org null.
        case 8:
        case 9:
        case 10:
        case 11:
            md = new MaxType(userinfo.getLocale(), userinfo.getTimeZone(),
                    siteDataType, site);
            double d = md.asDouble();
            lookupkey = new Double(d).toString();
            org = (String) siteOrgCache.get(lookupkey);
            break;
        }
        // The found org is reshaped by the org id's own type code. Codes 0, 14, 1 and 2 all return
        // it unchanged.
        if (org != null)
        {
            String lookupval = null;
            switch (orgDataType)
            {
            case 0:
            case 14:
                lookupval = org;
                break;

            case 1:
                lookupval = org;
                break;

            case 2:
                lookupval = org;
                break;

            // Numeric org ids are parsed and reformatted with the scale captured at load time, so
            // the result follows the attribute's scale rather than the raw cached text.
            case 6:
            case 7:
                MaxType md = new MaxType(userinfo.getLocale(), userinfo.getTimeZone(),
                        orgDataType, org);
                md.setScale(orgScale);
                lookupval = md.asString();
                break;

            case 8:
            case 9:
            case 10:
            case 11:
                md = new MaxType(userinfo.getLocale(), userinfo.getTimeZone(),
                        orgDataType, org);
                md.setScale(orgScale);
                lookupval = md.asString();
                break;

            // An org type code without a case turns a found mapping into a null result.
            default:
                lookupval = null;
                break;

            }
            org = lookupval;
        }
        return org;
    }

    public void putSite(MboRemote mbo) throws MXException, RemoteException
    {
        // Before the first load there is nothing to update; the later load reads the SITE table
        // itself.
        if (siteOrgCache == null)
            return;
        String site = mbo.getMboValueData("siteid").getDataAsObject().toString();
        String org = mbo.getMboValueData("orgid").getDataAsObject().toString();
        // Hashtable.put replaces any org already held for this site id, so a site moved to another
        // org is remapped.
        siteOrgCache.put(site, org);
    }

    public boolean orgHasASite(String orgid, UserInfo ui)
            throws MXException, RemoteException
    {

        if (siteOrgCache == null)
            loadSiteOrgCache(ui);
        // containsValue scans every entry and compares the raw cached org text, without the type
        // normalization that getOrgForSite applies.
        return siteOrgCache.containsValue(orgid);
    }

    public String getSiteOrgList()
    {
        if (siteOrgCache == null)
        {
            return null;
        }
        // Hashtable.toString gives "{site=org, site=org}" with unspecified entry order.
        // OrganizationSet parses this exact form to pick a site for an org.
        return siteOrgCache.toString();
    }
}
