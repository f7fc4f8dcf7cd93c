package psdi.app.financial;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface FinancialServiceRemote extends Remote
{
    /** The open financial period of the user's organization that holds the date, or null. */
    String getActiveFinancialPeriod(UserInfo ui, Date date) throws MXException, RemoteException;
}
