package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/** The ASSETCATALOG service: classifications, their attributes and the specifications built from them. */
public class AssetCatalogService extends AppService
{
    public AssetCatalogService(MXServer server) throws RemoteException
    {
        super(server);
    }

    /** The text between the parts of a generated description (a space follows it). */
    public String getDescDelimiter(UserInfo ui) throws MXException, RemoteException
    {
        return ",";
    }
}
