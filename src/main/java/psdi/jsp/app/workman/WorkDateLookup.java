package psdi.jsp.app.workman;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import psdi.app.labor.LaborSetRemote;
import psdi.app.workorder.virtual.CalendarViewSetRemote;
import psdi.jsp.beans.CalendarBean;
import psdi.jsp.beans.JavaScriptGenerator;
import psdi.jsp.beans.MboSetBean;
import psdi.jsp.common.CalendarLookup;
import psdi.jsp.common.LookupState;
import psdi.jsp.util.Resource;
import psdi.jsp.util.Util;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;

public class WorkDateLookup extends CalendarLookup
	{
	private static final String LOOKUP_PARAM_POPUP		= "lPopup";

	/**
	* Handles the request received for this lookup
	*
	* @param pageContext PageContext
	* @return boolean 	true, if handling has been handled;
	* 	 		false, otherwise
	*/
	public static boolean handleRequest( PageContext pageContext )
		{
		WorkDateLookup lookup = new WorkDateLookup(pageContext);

		// exitLookup reads this flag to decide whether to apply the selection and return by
		// script, and removes it there.
		if ( Util.isParam(lookup.request, LOOKUP_PARAM_POPUP) )
			lookup.saContext.putValue("doingPopup", "true");

		return lookup.handleLookupRequest();
		}

	/**
	* Constructor
	*
	* @param pageContext PageContext
	*/
	public WorkDateLookup( PageContext pageContext )
		{
		super(pageContext);
		}

	/**
	* Handles the calendar navigation parameters of a lookup request.
	*
	* @return boolean	 always false, so that other request handling follows
	*/
	protected boolean handleLookupRequestParams() throws MXException, RemoteException, IOException
		{
		// A non-numeric increment makes the Integer constructor throw NumberFormatException.
		// Without a calendar in the session the increment is ignored.
		String increment = request.getParameter("increment");
		CalendarBean calendar = (CalendarBean)session.getValue("calendar");

		if ( !Util.isNull(increment) && calendar != null)
			calendar.increment( new Integer(increment));

		// Month and year are parsed as plain digits. A missing or non-numeric value throws
		// NumberFormatException.
		if (Util.isParam(request, "updatecal"))
			{
			String year = request.getParameter("year");
			// National numeric format can be assumed locally as they come
			// from JS.
			int month = Integer.parseInt(request.getParameter("month"));
			int y = Integer.parseInt(year);
				
			calendar.setMonth(month);
			calendar.setYear(y);
			}

        	return false;
        	}

	/**
	* Leaves the lookup; when run as a popup, applies the selection and
	* returns to the previous page.
	*
	* @param layout String	name of page lastly enterd by the user.
	*/
	protected void exitLookup(String layout)
		{
		// The lookup's set and state are dropped first, so a later lookup starts fresh. Every
		// exception is printed and swallowed, so leaving can fail without any message to the user.
		try
			{
			// remove the mboset
			session.removeAttribute ("lookup_mboSet");
			saContext.removeValue ("lookup_State");
			// layout is passed to service request
			session.setAttribute("fieldFocusLookup", layout);

			String uri = (String) session.getAttribute( "previousURI" );
			String dopup = (String) saContext.getValue("doingPopup");

			if (dopup != null && dopup.equals("true"))
				{
				String select = request.getParameter("select");
				String cancel = request.getParameter("cancel");

				// handle the cancel button so that the select is nullified
				// this would qualify it as a no-update
				if (cancel != null && cancel.trim().length() > 0)
					{
					// Only a cancel value equal to "cancel", in any case, discards the selection.
					// Any other non-blank value keeps it.
					if (cancel.equalsIgnoreCase("cancel"))
						select = null;
					}

				// the changes done in response to the calendar events need to
				// be saved to take effect
				if (select != null)
					{
					CalendarViewSetRemote mboSetRemote;
					MboSetBean mboSetBean;
					LaborSetRemote laborSetRemote;
					
					// calendarview is retrieved from SA as a java object
					mboSetBean = (MboSetBean)saContext.getValue("calendarview");
					mboSetRemote = (CalendarViewSetRemote)mboSetBean.getMboSet();
					mboSetBean.save();

					// also we get the labor mboset and place our new set into it.
					mboSetBean  = (MboSetBean)saContext.getValue("labor");
					laborSetRemote = (LaborSetRemote)mboSetRemote.getLaborSet( (LaborSetRemote) mboSetBean.getMboSet() );
					mboSetBean.setMboSet(laborSetRemote);
					}

				saContext.removeValue("doingPopup");

				JspWriter out = pageContext.getOut();

				out.println( "<script language=\'JScript\'>" );
				out.println( "    if(parent.firingControl)" );
				out.println( "        parent.firingControl=null;" );
				out.println( "\ttop.window.location='"+uri+"'");

				String errMessage = JavaScriptGenerator.getErrorMessage( pageContext );
				if ( errMessage != null && errMessage.trim().length() > 0 )
					{
					out.println( "\talert(\"" + errMessage + "\");" );
					out.println("");
					}

				out.println("</script>");

				// close modal dialog
				Util.closeActionDialog(pageContext, uri);

				session.removeAttribute("popupCount");
				}
			else
				{
				// Outside a popup, leaving only redirects, and only when a previous URI was
				// stored.
				if ( uri != null )
					Util.sendRedirect(request, response, uri);
				}
			}
		catch ( IOException io )
			{
			io.printStackTrace();
			}
		catch ( Exception e )
			{
			e.printStackTrace();
			}
		}

	/**
	* Initializes the calendar for the lookup.
	*
	* @param lookupState LookupState  The bean of the calling object with the
	* state of the lookup.
	* @return boolean  always true
	*/
	protected boolean initializeLookup( LookupState lookupState ) throws MXException, RemoteException
		{
		MXSession mxSession = (MXSession) session.getValue("MXSession");
		MboSetBean setBean = lookupState.getMboSetBean();

		CalendarBean calendar = ( CalendarBean ) session.getValue("calendar");

		Date currentDate = null;
		// The starting date is the attribute's default value for a default lookup, its query value
		// for a query lookup, and its current value otherwise.
		if ( lookupState.isDefaultLookup() )
			{
			String defaultValue = setBean.getDefaultValue(
					lookupState.getMboAttribute() );
			if ( !Util.isNull(defaultValue) )
				// let's treat this as an anonymous date
				currentDate = MXFormat.stringToDateTime( defaultValue,
															mxSession.getLocale(),
															mxSession.getTimeZone() );
			}
		else if ( lookupState.isQueryLookup() )
			{
			String qbeValue = setBean.getQbe(lookupState.getMboAttribute());
			if ( !Util.isNull(qbeValue) )
				currentDate = MXFormat.stringToDateTime( qbeValue,
															mxSession.getLocale(),
															mxSession.getTimeZone() );
			}
		else
			currentDate = setBean.getDate( lookupState.getMboAttribute() );

		// the calendar opens on that date, or on today without a known date
		if ( currentDate == null )
			currentDate = new Date();
		calendar.setDate( currentDate );

		return true;
		}

	/**
	* This will decide what to do upon the return from a selection on the lookup
	* list.
	*/
	protected boolean handleLookupSelection()
		{
		String dateStr;

		dateStr = request.getParameter("select");

		// Returns true whenever a non-blank selection arrived, even if handling it failed. A
		// failure leaves the exception in the session and, for MXException or RemoteException
		// only, a message under "MXMessage". Returns false only when select is missing or blank.
		if ( (dateStr != null) && (dateStr.trim().length() > 0) )
			{
			try
				{
				String localDateStr;
				Date theDate;
				MXSession mxSession = (MXSession) session.getValue("MXSession");

				// The date is formatted and then parsed back, so the stored string and the Date
				// hold the same value in the session locale and time zone.
				localDateStr = parseDateStrToString(dateStr,
											  mxSession.getLocale(),
											  mxSession.getTimeZone() );

				theDate = MXFormat.stringToDateTime( localDateStr,
													 mxSession.getLocale(),
													 mxSession.getTimeZone() );

				updateSelectedLookupValue( localDateStr );
				updateVariableWithSelectedLookupValue( theDate );
				return ( true );
				}
			catch ( Exception e )
				{
				e.printStackTrace();
				session.putValue("lastExcepton",e);
				if (e instanceof MXException)
					session.putValue("MXMessage",Resource.getMessage(request,(MXException)e));
				else if (e instanceof RemoteException)
					session.putValue("MXMessage",Resource.getMessage(request,(RemoteException)e));
				}
			return true;
			}

		return ( false );
		}

	/**
	* The "year;month;day" string is broken down and converted to a date
	* string in local format.
	*/
	private String parseDateStrToString( String dateStr, Locale retrieveLocale, TimeZone timeZone)
		{
		// Needs at least three ";"-separated integers. Fewer tokens throw NoSuchElementException
		// and a non-number throws NumberFormatException, both caught by the caller.
		StringTokenizer t = new StringTokenizer(dateStr, ";", false);
		int year = (new Integer(t.nextToken())).intValue();
		int month = (new Integer(t.nextToken())).intValue();
		int day = (new Integer(t.nextToken())).intValue();

		Calendar c = Calendar.getInstance(timeZone, retrieveLocale);
		// treat the date as a local one
		c.set(year, month, day);
		return MXFormat.dateTimeToString(c.getTime(), retrieveLocale, timeZone);
		}
	}
