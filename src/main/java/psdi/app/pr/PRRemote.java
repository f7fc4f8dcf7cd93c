package psdi.app.pr;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PRRemote extends MboRemote
{
    /** Lifts approval limits for the approval that follows. */
    void noLimitWhenApprove() throws MXException, RemoteException;

    /** Sets the status (an external PRSTATUS value), with its date and memo. */
    void changeStatus(String status, Date date, String memo) throws MXException, RemoteException;

    /** The purchase orders that approving the requisition created. */
    Vector getPOsCreateByApproval() throws MXException, RemoteException;

    /** Creates the purchase orders of the requisition's lines and returns them. */
    Vector createPOsFromPR(Date date) throws MXException, RemoteException;

    String getInternalStatus() throws MXException, RemoteException;

    void initiateWorkflow(String memo, Date date) throws MXException, RemoteException;
}
