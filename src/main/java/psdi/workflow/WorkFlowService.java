/*
 * Answers whether an object has an enabled workflow process, and starts that process on a record.
 * Both go through enabledProcess, which queries WFPROCESS for the object name and takes the first
 * enabled row. Starting adds a WFINSTANCE row through a set opened from the record, filled from
 * the record, its key attribute and the found process.
 */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** The WORKFLOW service: which objects have an enabled process, and starting it on a record. */
public class WorkFlowService extends AppService implements WorkFlowServiceRemote
{
    public WorkFlowService(MXServer server) throws RemoteException
    {
        super(server);
    }

    private MboRemote enabledProcess(String objectName, UserInfo ui) throws MXException, RemoteException
    {
        // The object name is bound as :1 through WFPROCESS's objectname attribute, so it is typed
        // and quoted like that column.
        SqlFormat where = new SqlFormat(ui, "objectname = :1 and enabled = :yes");
        where.setObject(1, "WFPROCESS", "objectname", objectName);
        MboSetRemote processes = getMboSet("WFPROCESS", ui);
        processes.setWhere(where);
        // This is the first matching row, or null when the object has no enabled process.
        return processes.getMbo(0);
    }

    public boolean isWFProcessEnabled(String objectName, UserInfo ui) throws MXException, RemoteException
    {
        return enabledProcess(objectName, ui) != null;
    }

    /** Adds an active WFINSTANCE of the enabled process, saved with the record. */
    public void initiateWorkflow(MboRemote record, String keyName, String memo) throws MXException, RemoteException
    {
        MboRemote process = enabledProcess(record.getName(), record.getUserInfo());
        // With no enabled process nothing is added, and the error carries the object name as its
        // parameter.
        if(process == null)
            throw new MXApplicationException("workflow", "NoEnabledProcess", new Object[] {record.getName()});
        // The "1=2" where selects no stored rows, so the set holds only the instance added here.
        MboRemote instance = ((Mbo)record).getMboSet("$wfinstance", "WFINSTANCE", "1=2").add();
        instance.setValue("maintbname", record.getName());
        // ownerkey holds the key attribute's value as a string; WFStartCronTask's not-exists
        // clause compares it with the key cast to text.
        instance.setValue("ownerkey", record.getString(keyName));
        instance.setValue("processid", process.getString("processid"));
        instance.setValue("revision", process.getString("processrev"));
        instance.setValue("memo", memo);
        ((Mbo)instance).setValue("active", true, MboValue.NOACCESSCHECK);
    }
}
