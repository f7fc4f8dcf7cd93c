package psdi.workflow;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The detail row of a workflow node (WFSUBPROCESS, ...): it names its node and process. */
public class WFNodeDetail extends Mbo
{
    public WFNodeDetail(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /** The WFNODE row of this detail. */
    MboRemote getNode() throws MXException, RemoteException
    {
        return getMboSet("WFNODE").getMbo(0);
    }

    /** The running instance of this node's process. */
    MboRemote getWFInstance() throws MXException, RemoteException
    {
        return getMboSet("WFINSTANCE").getMbo(0);
    }

    /** Adds the node's validation errors to the vector; a plain node has none. */
    public void wfValidate(Vector errors) throws MXException, RemoteException
    {
    }
}
