package psdi.workflow;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public interface WorkFlowServiceRemote extends Remote
{
    /** True when the object has an enabled workflow process. */
    boolean isWFProcessEnabled(String objectName, UserInfo ui) throws MXException, RemoteException;

    /** Starts the enabled process of the record's object on the record, named by its key attribute. */
    void initiateWorkflow(MboRemote record, String keyName, String memo) throws MXException, RemoteException;
}
