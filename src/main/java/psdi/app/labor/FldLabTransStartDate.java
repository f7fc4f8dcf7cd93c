/*
 * Validates a labor transaction's start date. When CHECKFPONSTARTDATE is set to anything but empty
 * or 0, the date's active financial period is stored on the transaction; the transaction's start
 * date and time check runs in both branches.
 */
package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.financial.FinancialServiceRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldLabTransStartDate extends MboValueAdapter
{
    public FldLabTransStartDate(MboValue mbv)
    {
        super(mbv);
    }
    public void validate() throws MXException, RemoteException
    {
        if (getMboValue().isNull())
            return;
        LabTrans mbo = (LabTrans)getMboValue().getMbo();

        String checkfpondate = mbo.getMboServer().getMaxVar().getString("CHECKFPONSTARTDATE", mbo.getUserInfo());
        if (checkfpondate != null && !checkfpondate.equals("") && !checkfpondate.equalsIgnoreCase("0"))
        {
            FinancialServiceRemote fsr = (FinancialServiceRemote)MXServer.getMXServer().lookup("FINANCIAL");
            Date startDate = getMboValue().getDate();
            String fperiod = fsr.getActiveFinancialPeriod(mbo.getUserInfo(), startDate);
            // If no period is active for the date, this throws before the period is stored or the
            // time check runs.
            if (fperiod == null) {
                throw new MXApplicationException("labor", "invalidfinancialperiod");
            }
            mbo.setValue("financialperiod", fperiod, MboValue.NOACCESSCHECK);
            mbo.checkStartDateTime();
        }
        else {
            mbo.checkStartDateTime();
        }
    }
}
