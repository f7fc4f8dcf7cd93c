package psdi.app.financial;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Date;

import psdi.mbo.GLFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/** The FINANCIAL service: financial periods and the shape of GL accounts. */
public class FinancialService extends AppService implements FinancialServiceRemote
{
    public FinancialService(MXServer server) throws RemoteException
    {
        super(server);
    }

    /** A period holds the dates from its start up to, not including, its end; a closed period holds none. */
    public String getActiveFinancialPeriod(UserInfo ui, Date date) throws MXException, RemoteException
    {
        String org = ui.getEffectiveOrganization();
        Timestamp when = new Timestamp(date.getTime());
        return (String)queryValue(ui, "select financialperiod from financialperiods where orgid = ? and periodstart <= ?"
                + " and periodend > ? and periodclosedate is null", org, when, when);
    }

    /** Every segment is filled, and there is one for each GL component position. */
    public boolean isFullySpecified(UserInfo ui, String glAccount) throws MXException, RemoteException
    {
        GLFormat format = new GLFormat(glAccount);
        for(String segment : format.getSegments())
            if(segment.equals(""))
                return false;
        return ((Number)queryValue(ui, "select count(distinct glorder) from glcomponents")).intValue() == format.getSegmentCount();
    }
}
