/*
 * Represents one revision of a workflow process and walks its sub-process nodes.
 * buildSubProcessList follows each node's enabled called process, recursing into one shared table
 * keyed by sub-process id. validateWorkflow gathers each node's errors into a new vector. A
 * per-thread set of process ids keeps a process that is re-entered during its own validation from
 * being walked twice.
 */
package psdi.workflow;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** One revision of a workflow process for an object. */
public class WFProcess extends Mbo implements WFProcessRemote
{
    public WFProcess(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void buildSubProcessList(Hashtable list) throws MXException, RemoteException
    {
        MboSetRemote nodes = getMboSet("WFSUBPROCESS");
        WFSubProcess node;
        // The loop ends at the first null row, and it casts every WFSUBPROCESS row to
        // WFSubProcess.
        for(int i = 0; (node = (WFSubProcess)nodes.getMbo(i)) != null; i++)
        {
            Integer id = node.getInt("subprocid");
            WFProcessRemote called = node.getEnabledWFProcess();
            // The containsKey test stops cycles. If A calls B and B calls A, then B is added, then
            // A, and A's B node then finds B present and does not recurse again.
            if(called != null && !list.containsKey(id))
            {
                list.put(id, called);
                called.buildSubProcessList(list);
            }
        }
    }

    /** The processes being validated on this thread, so a process that calls itself is validated once. */
    private static final ThreadLocal<Set<String>> validating = ThreadLocal.withInitial(HashSet::new);

    public Vector validateWorkflow() throws MXException, RemoteException
    {
        Vector errors = new Vector();
        String id = getString("processid");
        // add returns false when this id is already being validated on this thread, so the nested
        // call returns an empty vector.
        if(!validating.get().add(id))
            return errors;
        try
        {
            MboSetRemote nodes = getMboSet("WFSUBPROCESS");
            for(int i = 0; nodes.getMbo(i) != null; i++)
                ((WFNodeDetail)nodes.getMbo(i)).wfValidate(errors);
        }
        finally
        {
            // Removing the id in finally lets a later validation on the same thread run, even
            // after an exception.
            validating.get().remove(id);
        }
        return errors;
    }
}
