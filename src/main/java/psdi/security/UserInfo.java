package psdi.security;

import java.util.Locale;
import java.util.TimeZone;

/** A signed-in user: name, connection key, locale and time zone, login and current site. */
public class UserInfo
{
    private final String userName;
    private final ConnectionKey connectionKey;
    private final String loginOrganization;
    private final String loginSite;
    private String organization;
    private String site;

    public UserInfo(String userName, String loginOrganization, String loginSite)
    {
        this.userName = userName;
        this.connectionKey = new ConnectionKey(userName);
        this.loginOrganization = loginOrganization;
        this.loginSite = loginSite;
    }

    public ConnectionKey getConnectionKey()
    {
        return connectionKey;
    }

    public String getUserName()
    {
        return userName;
    }

    public Locale getLocale()
    {
        return Locale.getDefault();
    }

    public TimeZone getTimeZone()
    {
        return TimeZone.getDefault();
    }

    public String getOrganization()
    {
        return organization;
    }

    public String getSite()
    {
        return site;
    }

    public String getLoginOrganization()
    {
        return loginOrganization;
    }

    public String getLoginSite()
    {
        return loginSite;
    }

    /** The current organization, or the login one when none is set. */
    public String getEffectiveOrganization()
    {
        return organization == null || organization.equals("") ? loginOrganization : organization;
    }

    /** The current site, or the login one when none is set. */
    public String getEffectiveSite()
    {
        return site == null || site.equals("") ? loginSite : site;
    }

    public void setOrganization(String org)
    {
        organization = org;
    }

    public void setSite(String site)
    {
        this.site = site;
    }
}
