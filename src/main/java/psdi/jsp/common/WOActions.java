package psdi.jsp.common;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import psdi.jsp.beans.MboSetBean;
import psdi.jsp.util.SAContext;
import psdi.util.MXException;

/** Actions of the work order pages. */
public class WOActions
{
    /** Saves the work order bean the pages keep as "rec". */
    public static void save(PageContext pc) throws MXException, RemoteException
    {
        ((MboSetBean)SAContext.get((HttpServletRequest)pc.getRequest()).getValue("rec")).save();
    }
}
