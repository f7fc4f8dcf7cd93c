package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PORemote extends MboRemote
{
    /** Lifts approval limits for the approval that follows. */
    void noLimitWhenApprove() throws MXException, RemoteException;

    /** Sets the status, with its date and memo. */
    void changeStatus(String status, Date date, String memo) throws MXException, RemoteException;

    void initiateWorkflow(String memo, Date date) throws MXException, RemoteException;
}
