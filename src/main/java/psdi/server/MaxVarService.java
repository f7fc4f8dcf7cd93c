package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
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
        String site = ui.getSite() == null || ui.getSite().equals("") ? ui.getLoginSite() : ui.getSite();
        String org = ui.getOrganization() == null || ui.getOrganization().equals("") ? ui.getLoginOrganization() : ui.getOrganization();
        DBManager db = getMXServer().getDBManager();
        Connection con = db.getConnection(ui.getConnectionKey());
        try(PreparedStatement ps = con.prepareStatement("select varvalue from maxvars where varname = ?"
                + " and (siteid = ? or siteid is null) and (orgid = ? or orgid is null)"
                + " order by siteid nulls last, orgid nulls last limit 1"))
        {
            ps.setString(1, varName.toUpperCase());
            ps.setString(2, site);
            ps.setString(3, org);
            try(ResultSet rs = ps.executeQuery())
            {
                String value = rs.next() ? rs.getString(1) : null;
                return value == null ? "" : value;
            }
        }
        catch(SQLException e)
        {
            throw new MXApplicationException("system", "sql", new Object[] {e.getMessage()});
        }
        finally
        {
            db.freeConnection(ui.getConnectionKey());
        }
    }

    public boolean getBoolean(String varName, UserInfo ui) throws MXException, RemoteException
    {
        String value = getString(varName, ui).trim();
        return value.equals("1") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true");
    }

    public int getInt(String varName, UserInfo ui) throws MXException, RemoteException
    {
        String value = getString(varName, ui);
        return value.equals("") ? 0 : MXFormat.stringToInt(value);
    }
}
