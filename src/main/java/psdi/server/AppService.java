package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.mbo.RelationInfo;
import psdi.mbo.RelationList;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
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

    /** The first column of the first row the query gives with the parameters, on the user's connection; null for none. */
    protected Object queryValue(UserInfo ui, String sql, Object... params) throws MXException
    {
        DBManager db = server.getDBManager();
        Connection con = db.getConnection(ui.getConnectionKey());
        try(PreparedStatement ps = con.prepareStatement(sql))
        {
            for(int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            try(ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
        catch(SQLException e)
        {
            try
            {
                con.rollback();
            }
            catch(SQLException ignored) { }
            throw new MXApplicationException("system", "sql", new Object[] {e.getMessage()});
        }
        finally
        {
            db.freeConnection(ui.getConnectionKey());
        }
    }
}
