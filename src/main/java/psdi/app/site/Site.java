package psdi.app.site;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A site record; saving it tells the SITE service its organization. */
public class Site extends Mbo
{
    public Site(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected void save() throws MXException, RemoteException
    {
        ((SiteService)getMboServer()).putSite(this);
    }
}
