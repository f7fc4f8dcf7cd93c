package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.app.labor.LaborSetRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/** The work manager's calendar view (CALENDARVIEW): the date the labor is shown for. */
public class CalendarViewSet extends NonPersistentMboSet implements CalendarViewSetRemote
{
    public CalendarViewSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public MboSetRemote getLaborSet(LaborSetRemote laborSet) throws MXException, RemoteException
    {
        laborSet.reset();
        return laborSet;
    }
}
