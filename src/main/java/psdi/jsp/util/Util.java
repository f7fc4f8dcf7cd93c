package psdi.jsp.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/** Helpers of the page handlers. */
public class Util
{
    public static boolean isParam(HttpServletRequest req, String name)
    {
        return req.getParameter(name) != null;
    }

    /** True for null and blank text. */
    public static boolean isNull(String s)
    {
        return s == null || s.trim().equals("");
    }

    /** Closes the page's window when another window opened it as a dialog. */
    public static void closeActionDialog(PageContext pc, String uri) throws IOException
    {
        pc.getOut().println("<script>if(window.opener){window.opener.location='" + uri + "';window.close();}</script>");
    }

    public static void sendRedirect(HttpServletRequest req, HttpServletResponse resp, String uri) throws IOException
    {
        resp.sendRedirect(uri);
    }
}
