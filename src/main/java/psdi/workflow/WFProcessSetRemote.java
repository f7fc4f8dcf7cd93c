package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface WFProcessSetRemote extends MboSetRemote
{
    /** The revision of the process for the object, or null. */
    WFProcessRemote getWFProcessRevisionByID(String mainTbName, String processId, String revision) throws MXException, RemoteException;

    /** The enabled revision of the process, or null. */
    WFProcessRemote getEnabledWFProcessByID(String processId) throws MXException, RemoteException;
}
