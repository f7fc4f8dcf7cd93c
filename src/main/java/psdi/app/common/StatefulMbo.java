package psdi.app.common;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.workflow.WorkFlowServiceRemote;

/** A record with a status that changes with a date and memo, and that workflow can start on. */
public abstract class StatefulMbo extends Mbo
{
    private final String keyName;

    /** keyName is the attribute that names the record to workflow. */
    protected StatefulMbo(MboSet ms, String keyName) throws MXException, RemoteException
    {
        super(ms);
        this.keyName = keyName;
    }

    /** There are no approval limits here to lift. */
    public void noLimitWhenApprove() throws MXException, RemoteException
    {
    }

    public void changeStatus(String status, Date date, String memo) throws MXException, RemoteException
    {
        setValue("status", status, NOACCESSCHECK);
        setValue("statusdate", date, NOACCESSCHECK);
        setValue("memo", memo, NOACCESSCHECK);
    }

    public void initiateWorkflow(String memo, Date date) throws MXException, RemoteException
    {
        ((WorkFlowServiceRemote)MXServer.getMXServer().lookup("WORKFLOW")).initiateWorkflow(this, keyName, memo);
    }
}
