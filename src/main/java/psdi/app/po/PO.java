package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.workflow.WorkFlowServiceRemote;

/** A purchase order. */
public class PO extends Mbo implements PORemote
{
    public PO(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /** Purchase orders have no approval limits here. */
    public void noLimitWhenApprove() throws MXException, RemoteException
    {
    }

    public void changeStatus(String status, Date date, String memo) throws MXException, RemoteException
    {
        setValue("status", status, 2L);
        setValue("statusdate", date, 2L);
        setValue("memo", memo, 2L);
    }

    public void initiateWorkflow(String memo, Date date) throws MXException, RemoteException
    {
        ((WorkFlowServiceRemote)MXServer.getMXServer().lookup("WORKFLOW")).initiateWorkflow(this, "ponum", memo);
    }
}
