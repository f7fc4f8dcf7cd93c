/*
 * Validates a labor transaction's enter date by finding the financial period active on that date
 * and storing it on the transaction; it throws invalidfinancialperiod when no period is found.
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

public class FldLabTransEnterDate extends MboValueAdapter {
    public FldLabTransEnterDate(MboValue mbv){
        super(mbv);
    }
    public void validate() throws MXException, RemoteException {
        super.validate();
        if (getMboValue().isNull()) {
            return;
        }
        LabTrans ltr = (LabTrans)getMboValue().getMbo();

        String checkfpondate = ltr.getMboServer().getMaxVar().getString("CHECKFPONSTARTDATE", ltr.getUserInfo());
        // When CHECKFPONSTARTDATE is 1, the start date field sets the period instead. With null,
        // empty or 0, only this field sets it, and with any other value both fields run the
        // lookup.
        if (checkfpondate != null && checkfpondate.equalsIgnoreCase("1")) {
            return;
        }

        FinancialServiceRemote fsr = (FinancialServiceRemote) MXServer.getMXServer().lookup("FINANCIAL");
        Date enterDate = getMboValue().getDate();
        String fperiod = fsr.getActiveFinancialPeriod(ltr.getUserInfo(), enterDate);
        if (fperiod == null)
            throw new MXApplicationException("labor", "invalidfinancialperiod");
        else
            ltr.setValue("financialperiod", fperiod, MboValue.NOACCESSCHECK);
    }
}
