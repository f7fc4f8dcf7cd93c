/*
 * Set of sub-process node rows whose getMboInstance builds every row as a WFSubProcess.
 */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** Sub-process nodes of workflow processes. */
public class WFSubProcessSet extends MboSet
{
    public WFSubProcessSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new WFSubProcess(ms);
    }
}
