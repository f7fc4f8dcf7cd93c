package psdi.jsp.util;

import javax.servlet.http.HttpServletRequest;

/** The user-facing text of errors. */
public class Resource
{
    public static String getMessage(HttpServletRequest req, Exception e)
    {
        return e.getMessage();
    }
}
