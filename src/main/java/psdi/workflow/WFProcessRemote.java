package psdi.workflow;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface WFProcessRemote extends MboRemote
{
    /** Adds the processes this revision calls, directly or further down, by process id. */
    void buildSubProcessList(Hashtable list) throws MXException, RemoteException;

    /** The validation errors of this revision's nodes, in a new vector. */
    Vector validateWorkflow() throws MXException, RemoteException;
}
