package psdi.util;

import java.util.Locale;
import java.util.TimeZone;

import psdi.security.UserInfo;

/** A signed-in user's web session: the user, and the locale and time zone pages use. */
public class MXSession
{
    private final UserInfo userInfo;

    public MXSession(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public Locale getLocale()
    {
        return userInfo.getLocale();
    }

    public TimeZone getTimeZone()
    {
        return userInfo.getTimeZone();
    }
}
