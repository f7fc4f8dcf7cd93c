/*
 * Saves the work order held under "rec" in the request's SAContext only when its problem code has
 * been set since its last save or reset, using the flag kept by WorkOrderBean; it returns false in
 * both cases.
 */
package psdi.jsp.app.wotrack;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import psdi.jsp.common.WOActions;
import psdi.jsp.util.SAContext;
import psdi.util.MXException;

public class FailrepHandler
	{
	public FailrepHandler()
		{
		}

	public static boolean handleRequest( PageContext pageContext ) throws RemoteException, ServletException, IOException, MXException
		{
		ServletRequest request = pageContext.getRequest();
		WorkOrderBean workOrderBean = (WorkOrderBean) SAContext.get((HttpServletRequest)request).getValue("rec");
		if (workOrderBean.hasProblemCodeChanged())
			{
			WOActions.save(pageContext);
			}
		return false;
		}
	}
