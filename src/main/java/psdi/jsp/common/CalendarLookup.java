package psdi.jsp.common;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import psdi.jsp.beans.CalendarBean;
import psdi.jsp.beans.MboSetBean;
import psdi.jsp.util.Resource;
import psdi.jsp.util.SAContext;
import psdi.util.MXException;

/**
 * A date lookup page. A request with "select" or "cancel" ends the lookup (selection first, unless
 * cancel is "cancel" in any case); the opening request, which carries no navigation, initializes it from the calling
 * page's LookupState ("lookup_State").
 */
public class CalendarLookup
{
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected HttpSession session;
    protected SAContext saContext;
    protected PageContext pageContext;

    public CalendarLookup(PageContext pageContext)
    {
        this.pageContext = pageContext;
        request = (HttpServletRequest)pageContext.getRequest();
        response = (HttpServletResponse)pageContext.getResponse();
        session = pageContext.getSession();
        saContext = SAContext.get(request);
    }

    /** True when the request was answered here (redirect or script), false when the page should render. */
    public boolean handleLookupRequest()
    {
        try
        {
            if(handleLookupRequestParams())
                return true;
            if(request.getParameter("select") != null || request.getParameter("cancel") != null)
            {
                if(!"cancel".equalsIgnoreCase(request.getParameter("cancel")))
                    handleLookupSelection();
                exitLookup(request.getParameter("layout"));
                return true;
            }
            LookupState state = (LookupState)saContext.getValue("lookup_State");
            if(state != null && request.getParameter("increment") == null && request.getParameter("updatecal") == null)
                initializeLookup(state);
        }
        catch(MXException | RemoteException e)
        {
            session.setAttribute("MXMessage", Resource.getMessage(request, e));
        }
        catch(IOException e)
        {
            throw new IllegalStateException(e);
        }
        return false;
    }

    protected boolean handleLookupRequestParams() throws MXException, RemoteException, IOException
    {
        return false;
    }

    protected boolean initializeLookup(LookupState state) throws MXException, RemoteException
    {
        return true;
    }

    protected void exitLookup(String layout)
    {
    }

    protected boolean handleLookupSelection()
    {
        return false;
    }

    /**
     * Writes the selected value, as text, where the lookup reads it: the calling page's default
     * value, its query value, or its record's attribute.
     */
    protected void updateSelectedLookupValue(String value) throws MXException, RemoteException
    {
        LookupState state = (LookupState)saContext.getValue("lookup_State");
        MboSetBean bean = state.getMboSetBean();
        if(state.isDefaultLookup())
            bean.setDefaultValue(state.getMboAttribute(), value);
        else if(state.isQueryLookup())
            bean.setQbe(state.getMboAttribute(), value);
        else
            bean.getMbo().setValue(state.getMboAttribute(), value);
    }

    /** The calendar shows the selected date. */
    protected void updateVariableWithSelectedLookupValue(Date value)
    {
        ((CalendarBean)session.getAttribute("calendar")).setDate(value);
    }
}
