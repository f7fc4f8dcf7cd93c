/*
 * Links a workflow node to a sub-process and finds that sub-process's records by id. getProcess
 * picks the revision that the running instance uses, while getEnabledWFProcess picks the enabled
 * one. wfValidate checks that the sub-process exists and that it has an enabled revision when the
 * level requires one. It also checks that the node does not point at its own process, then
 * validates the first revision found and adds that revision's errors after a heading that names
 * the node and the sub-process.
 */
package psdi.workflow;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class WFSubProcess extends WFNodeDetail
    implements WFSubProcessRemote
{

    public WFSubProcess(MboSet ms)
        throws MXException, RemoteException
    {
        super(ms);
    }

    public WFProcessRemote getProcess()
        throws MXException, RemoteException
    {
        WFProcessSetRemote ps = (WFProcessSetRemote)getMboSet("$SUBPROC", "WFPROCESS");
        // Revision and table name come from the workflow instance, so the revision matches the one
        // the instance runs rather than the enabled one.
        return ps.getWFProcessRevisionByID(getWFInstance().getString("maintbname"), Integer.toString(getInt("SUBPROCID")), getWFInstance().getString("revision"));
    }

    public WFProcessRemote getEnabledWFProcess()
        throws RemoteException, MXException
    {
        WFProcessSetRemote ps = (WFProcessSetRemote)getMboSet("$PROC", "WFPROCESS");
        return ps.getEnabledWFProcessByID(getString("subprocid"));
    }

    public void buildSubProcessList(Hashtable list)
        throws RemoteException, MXException
    {
        WFProcessSetRemote ps = (WFProcessSetRemote)getMboSet("$PROC", "WFPROCESS");
        WFProcessRemote proc = ps.getEnabledWFProcessByID(Integer.toString(getInt("SUBPROCID")));
        // The enabled sub-process adds its own entries to the same table.
        proc.buildSubProcessList(list);
    }

    public void wfValidate(Vector errors)
        throws MXException, RemoteException
    {
        super.wfValidate(errors);
        // The WFSUBPROCESS variable holds bit flags; blank or missing gives level 2.
        String wfvalidatelevel = getMboServer().getMaxVar().getString("WFSUBPROCESS", getUserInfo());
        int validatelevel = 2;
        if(wfvalidatelevel != null && wfvalidatelevel.trim().length() > 0)
            validatelevel = MXFormat.stringToInt(wfvalidatelevel);
        MboSetRemote ps = (WFProcessSetRemote)getMboSet("$subprocess", "wfprocess", "processid=:subprocid");
        // Sorting enabled desc puts enabled revisions first, so getMbo(0) below is an enabled one
        // when one exists. Bit 1 is applied after bit 2, so at level 3 the ascending order is the
        // one set last.
        if((validatelevel & 2) > 0)
            ps.setOrderBy("enabled desc, processrev desc");
        if((validatelevel & 1) > 0)
            ps.setOrderBy("enabled desc, processrev asc");
        if(ps.isEmpty())
        {
            Object params[] = new Object[2];
            params[0] = new String(getNode().getString("title"));
            params[1] = new String(getNode().getString("description"));
            errors.addElement(new MXApplicationException("workflow", "ValNoSubProcess", params));
            return;
        }
        // Bit 4 requires an enabled revision. Without one the node's error ends the check; with
        // one the recursion and sub-process checks below follow.
        requireEnabled:
        if((validatelevel & 4) > 0 && !ps.isEmpty())
        {
            // At level 4 alone neither order is set, so enabled revisions need not come first and
            // every row is checked.
            for(int i = 0; i < ps.count(); i++)
            {
                MboRemote process = ps.getMbo(i);
                if(process.getBoolean("enabled"))
                    break requireEnabled;
            }

            Object params[] = new Object[2];
            params[0] = new String(getNode().getString("title"));
            params[1] = new String(getNode().getString("description"));
            errors.addElement(new MXApplicationException("workflow", "ValNoSubProcess", params));
            return;
        }
        // A sub-process id equal to the node's own process id is reported, but validation goes on.
        if(getInt("processid") == getInt("subprocid"))
        {
            Object params[] = new Object[2];
            params[0] = new String(getNode().getString("title"));
            params[1] = new String(getNode().getString("description"));
            errors.addElement(new MXApplicationException("workflow", "ValSubProcessRecursive", params));
        }
        WFProcessRemote subproc = (WFProcessRemote)ps.getMbo(0);
        Vector errs = subproc.validateWorkflow();
        if(errs != null && !errs.isEmpty())
        {
            Object params[] = new Object[4];
            params[0] = new String(getNode().getString("title"));
            params[1] = new String(getNode().getString("description"));
            params[2] = new String(ps.getMbo(0).getString("processname"));
            params[3] = new String(ps.getMbo(0).getString("description"));
            // Inserted at index 0, so the sub-process's errors follow a heading that names the
            // node and the sub-process.
            errs.insertElementAt(new MXApplicationException("workflow", "ValSubHead", params), 0);
            // The loop body is empty; each step of the update clause copies one error into errors.
            for(Enumeration i = errs.elements(); i.hasMoreElements(); errors.addElement(i.nextElement()));
        }
    }
}
