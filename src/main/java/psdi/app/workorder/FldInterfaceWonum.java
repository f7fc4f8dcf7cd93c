package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * A field naming a work order that is not cancelled (the list "NOTCANCELLED"); the work order
 * found is written to the referenced-work-order attribute.
 */
public class FldInterfaceWonum extends MAXTableDomain
{
    private final String refWoAttr;

    /** taskIdAttr names the record's task id, which subclasses resolve a parent number with. */
    public FldInterfaceWonum(MboValue mbv, String taskIdAttr, String refWoAttr, String listName) throws MXException
    {
        super(mbv);
        this.refWoAttr = refWoAttr;
        String notCancelled = "status is null or status not in"
                + " (select value from synonymdomain where domainid = 'WOSTATUS' and maxvalue = 'CAN')";
        setRelationship("WORKORDER", "wonum = :" + mbv.getName() + " and (" + notCancelled + ")");
        if("NOTCANCELLED".equals(listName))
            setListCriteria(notCancelled);
    }

    public void validate() throws MXException, RemoteException
    {
        super.validate();
        getMboValue(refWoAttr).setValue(getMboValue().getString(), 11L);
    }

    /** The record's owner when it is a work order, else null. */
    protected MboRemote getWoOwner() throws MXException, RemoteException
    {
        MboRemote owner = getMboValue().getMbo().getOwner();
        return owner instanceof WORemote ? owner : null;
    }
}
