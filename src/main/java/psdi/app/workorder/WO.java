/*
 * Work order record: its status and history flag answer the two checks, and a follow-up order is
 * added to this record's own set rather than to a new one.
 */
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A work order. */
public class WO extends Mbo implements WORemote
{
    public WO(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public boolean isApproved() throws MXException, RemoteException
    {
        // The status is translated to its internal WOSTATUS value first, so any synonym of APPR or
        // INPRG counts as approved.
        String status = getTranslator().toInternalString("WOSTATUS", getString("status"));
        return status.equals("APPR") || status.equals("INPRG");
    }

    public boolean isWOInEditHist() throws MXException, RemoteException
    {
        return getBoolean("historyflag");
    }

    /** The follow-up takes the next WONUM number, waits for approval and names this order as its origin. */
    public MboRemote genFollowUpWo() throws MXException, RemoteException
    {
        Mbo followUp = (Mbo)getThisMboSet().add();
        followUp.getMboValue("wonum").autoKey();
        followUp.setValue("status", "!WAPPR!", 11L);
        followUp.setValue("origwonum", getString("wonum"), 11L);
        return followUp;
    }
}
