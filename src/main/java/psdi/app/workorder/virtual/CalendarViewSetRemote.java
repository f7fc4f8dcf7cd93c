package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.app.labor.LaborSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface CalendarViewSetRemote extends MboSetRemote
{
    /** The labor set read again for the view just saved. */
    MboSetRemote getLaborSet(LaborSetRemote laborSet) throws MXException, RemoteException;
}
