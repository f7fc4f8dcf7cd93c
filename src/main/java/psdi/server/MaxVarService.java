/*
 * Reads MAXVARS values for the user's effective site and organization; getBoolean and getInt both
 * parse the text that getString returns.
 */
package psdi.server;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.MXFormat;

/** The MAXVARS service: settings variables read from the MAXVARS table. */
public class MaxVarService extends AppService implements MaxVarServiceRemote
{
    public MaxVarService(MXServer server) throws RemoteException
    {
        super(server);
    }

    /** The value at the user's site, else at its organization, else the system-wide one; "" when unset. */
    public String getString(String varName, UserInfo ui) throws MXException, RemoteException
    {
        String site = ui.getEffectiveSite();
        String org = ui.getEffectiveOrganization();
        // Ordering by siteid and orgid with nulls last and taking one row picks the site row
        // first, then the organization row, then the system-wide row. A null effective site
        // matches only rows without a site.
        Object value = queryValue(ui, "select varvalue from maxvars where varname = ? and (siteid = ? or siteid is null)"
                + " and (orgid = ? or orgid is null) order by siteid nulls last, orgid nulls last limit 1", varName.toUpperCase(), site, org);
        return value == null ? "" : value.toString();
    }

    public boolean getBoolean(String varName, UserInfo ui) throws MXException, RemoteException
    {
        String value = getString(varName, ui).trim();
        // Only 1, Y or true, in any case, count as true; anything else, including "", gives false.
        return value.equals("1") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true");
    }

    public int getInt(String varName, UserInfo ui) throws MXException, RemoteException
    {
        String value = getString(varName, ui);
        // An unset variable gives 0; text that is not an integer raises invalidnumber.
        return value.equals("") ? 0 : MXFormat.stringToInt(value);
    }
}
