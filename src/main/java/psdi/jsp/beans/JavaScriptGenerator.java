package psdi.jsp.beans;

import javax.servlet.jsp.PageContext;

/** Text for the scripts the pages write. */
public class JavaScriptGenerator
{
    /** The message left in the session ("MXMessage"), once, made safe for a double-quoted script string. */
    public static String getErrorMessage(PageContext pc)
    {
        Object message = pc.getSession().getAttribute("MXMessage");
        pc.getSession().removeAttribute("MXMessage");
        return message == null ? null : message.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ");
    }
}
