/*
 * Per-session store of page objects: get finds or creates the one kept under the session attribute
 * "SAContext", and pages read, write and remove values by key in it.
 */
package psdi.jsp.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** The objects a user's pages keep across requests, one store per HTTP session. */
public class SAContext
{
    private final Map<String, Object> values = new HashMap<>();

    public static SAContext get(HttpServletRequest req)
    {
        HttpSession session = req.getSession();
        // Locking on the session keeps two concurrent requests from each creating and storing a
        // store of their own.
        synchronized(session)
        {
            SAContext sa = (SAContext)session.getAttribute("SAContext");
            if(sa == null)
            {
                sa = new SAContext();
                session.setAttribute("SAContext", sa);
            }
            return sa;
        }
    }

    public Object getValue(String key)
    {
        return values.get(key);
    }

    public void putValue(String key, Object value)
    {
        values.put(key, value);
    }

    public void removeValue(String key)
    {
        values.remove(key);
    }
}
