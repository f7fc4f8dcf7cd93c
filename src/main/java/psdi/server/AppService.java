package psdi.server;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.mbo.RelationInfo;
import psdi.mbo.RelationList;
import psdi.security.UserInfo;
import psdi.util.MXException;

/** A service: it creates the sets of its objects and registers their relationships. */
public class AppService implements MboServerInterface
{
    private MXServer server;
    String name;

    public AppService() throws RemoteException
    {
    }

    public AppService(MXServer server) throws RemoteException
    {
        this.server = server;
    }

    /** The name the service is registered under. */
    public String getName()
    {
        return name;
    }

    public MXServer getMXServer()
    {
        return server;
    }

    public void restart() throws RemoteException
    {
    }

    /** Adds the dictionary's relationships whose parent object belongs to this service. */
    public void createRelationList(RelationList list)
    {
        for(RelationInfo ri : server.getMaximoDD().getRelations(getName()))
            list.addRelation(ri);
    }

    /** A new set of the object, created by the service that owns the object. */
    public MboSetRemote getMboSet(String objectName, UserInfo ui) throws MXException, RemoteException
    {
        return server.getMaximoDD().createMboSet(objectName, this, ui);
    }

    public MaxVarServiceRemote getMaxVar() throws MXException, RemoteException
    {
        return (MaxVarServiceRemote)server.lookup("MAXVARS");
    }
}
