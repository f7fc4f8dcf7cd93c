package psdi.app.financial;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import psdi.mbo.GLFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** The FINANCIAL service: financial periods and the shape of GL accounts. */
public class FinancialService extends AppService implements FinancialServiceRemote
{
    public FinancialService(MXServer server) throws RemoteException
    {
        super(server);
    }

    /** Runs a query of one value with the parameters on the user's connection. */
    private Object query(UserInfo ui, String sql, Object... params) throws MXException
    {
        DBManager db = getMXServer().getDBManager();
        Connection con = db.getConnection(ui.getConnectionKey());
        try(PreparedStatement ps = con.prepareStatement(sql))
        {
            for(int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            try(ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
        catch(SQLException e)
        {
            try
            {
                con.rollback();
            }
            catch(SQLException ignored) { }
            throw new MXApplicationException("system", "sql", new Object[] {e.getMessage()});
        }
        finally
        {
            db.freeConnection(ui.getConnectionKey());
        }
    }

    /** A period holds the dates from its start up to, not including, its end; a closed period holds none. */
    public String getActiveFinancialPeriod(UserInfo ui, Date date) throws MXException, RemoteException
    {
        String org = ui.getOrganization() == null || ui.getOrganization().equals("") ? ui.getLoginOrganization() : ui.getOrganization();
        Timestamp when = new Timestamp(date.getTime());
        return (String)query(ui, "select financialperiod from financialperiods where orgid = ? and periodstart <= ?"
                + " and periodend > ? and periodclosedate is null", org, when, when);
    }

    /** Every segment is filled, and there is one for each GL component position. */
    public boolean isFullySpecified(UserInfo ui, String glAccount) throws MXException, RemoteException
    {
        GLFormat format = new GLFormat(glAccount);
        for(String segment : format.getSegments())
            if(segment.equals(""))
                return false;
        return ((Number)query(ui, "select count(distinct glorder) from glcomponents")).intValue() == format.getSegmentCount();
    }
}
