package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A material issue (stored negative) or return (stored positive); a return names its issue in ISSUEID. */
public class MatUseTrans extends Mbo implements MatUseTransRemote
{
    private Double qtyForReturn;

    public MatUseTrans(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    private String issueType() throws MXException, RemoteException
    {
        return getTranslator().toInternalString("ISSUETYP", getString("issuetype"));
    }

    public boolean isIssue() throws MXException, RemoteException
    {
        return issueType().equals("ISSUE");
    }

    public boolean isReturn() throws MXException, RemoteException
    {
        return issueType().equals("RETURN");
    }

    /** The issue of this return; returns of one set against one issue share the record of the first of them. */
    public MatUseTransRemote getIssueForThisReturn() throws MXException, RemoteException
    {
        MboRemote row;
        for(int i = 0; (row = getThisMboSet().getMbo(i)) != null; i++)
            if(!row.toBeDeleted() && row.getString("issueid").equals(getString("issueid")))
                return (MatUseTransRemote)row.getMboSet("ISSUE").getMbo(0);
        return (MatUseTransRemote)getMboSet("ISSUE").getMbo(0);
    }

    /** The most this return may be: what its issue has not had returned, plus this return's previous quantity. */
    public double getTotalQty() throws MXException, RemoteException
    {
        MatUseTransRemote issue = getIssueForThisReturn();
        return Math.abs(issue.getDouble("quantity")) - issue.getDouble("qtyreturned")
                + Math.abs(getMboValue("quantity").getPreviousValue().asDouble());
    }

    public double getQtyForReturn() throws MXException, RemoteException
    {
        if(qtyForReturn == null)
            qtyForReturn = Math.abs(getDouble("quantity")) - getDouble("qtyreturned");
        return qtyForReturn;
    }

    public void setQtyForReturn(double change) throws MXException, RemoteException
    {
        qtyForReturn = getQtyForReturn() + change;
    }
}
