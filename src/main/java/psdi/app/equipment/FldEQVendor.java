/*
 * Validates the equipment vendor field as a company and reports disabled companies with
 * companyDisabled. Disabled companies are allowed only when eq.ONLYENABLEDFALSE is posted for the
 * current user.
 */
package psdi.app.equipment;

import java.rmi.RemoteException;

import psdi.app.company.FldCompany;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;

public class FldEQVendor extends FldCompany
{
	public FldEQVendor(MboValue mbv) throws MXException, RemoteException
	{
		super(mbv);
		this.setErrorMessage("company", "companyDisabled");
	}

	public boolean onlyEnabled()
	{
		try
		{
			if (MXServer.getBulletinBoard()
					.isPosted("eq.ONLYENABLEDFALSE", this.getMboValue().getMbo().getUserInfo()))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (RemoteException e)
		{
			return true;
		}
		catch (MXException e)
		{
			return true;
		}
	}
}
