package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Starts the enabled workflow process on each record of one object that matches the task's where
 * clause and has no active workflow instance. A task named "Foo" reads the object, its key
 * attribute and the where clause from mxe.foo.object, mxe.foo.key and mxe.foo.where; a failed
 * record is reported, with the address to notify, on the server's error log.
 */
public class WFStartCronTask extends WFCronTaskAdapter
{
    private String setting(String name)
    {
        try
        {
            return MXServer.getMXServer().getConfig().getProperty("mxe." + getName().toLowerCase() + "." + name, "");
        }
        catch(RemoteException e)
        {
            return "";
        }
    }

    String getSetName()
    {
        return setting("object");
    }

    String getKeyName()
    {
        return setting("key");
    }

    void setSelectionCriteria(MboSetRemote set) throws MXException, RemoteException
    {
        String where = setting("where");
        SqlFormat running = new SqlFormat((where.equals("") ? "" : "(" + where + ") and ") + "not exists (select 1 from wfinstance w"
                + " where w.active and w.maintbname = :1 and w.ownerkey = " + getSetName().toLowerCase() + "." + getKeyName() + "::text)");
        running.setObject(1, "WFINSTANCE", "maintbname", getSetName());
        set.setWhere(running);
    }

    void processRecord(MboSetRemote set, UserInfo ui) throws MXException, RemoteException
    {
        MboRemote record = set.getMbo(0);
        ((WorkFlowServiceRemote)MXServer.getMXServer().lookup("WORKFLOW")).initiateWorkflow(record, getKeyName(), "Started by cron task " + getName());
    }

    void errorHandler(Throwable thrown, MboSetRemote set)
    {
        String key = "";
        String user = "";
        try
        {
            key = set.getMbo(0) == null ? "" : set.getMbo(0).getString(getKeyName());
            user = set.getUserInfo().getUserName();
        }
        catch(Exception ignored) { }
        MXServer.err.println("Cron task " + getName() + ": workflow not started on " + getSetName() + " " + key + ": " + thrown
                + " (notify " + getEMailAddr(user) + ")");
    }
}
