package psdi.app.company;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/** A field naming a company of COMPANIES; while onlyEnabled() holds, a disabled company is refused. */
public class FldCompany extends MAXTableDomain
{
    public FldCompany(MboValue mbv) throws MXException, RemoteException
    {
        super(mbv);
    }

    public boolean onlyEnabled()
    {
        return true;
    }

    public void validate() throws MXException, RemoteException
    {
        String company = "company = :" + getMboValue().getName();
        setRelationship("COMPANIES", onlyEnabled() ? company + " and (disabled = :no or disabled is null)" : company);
        super.validate();
    }
}
