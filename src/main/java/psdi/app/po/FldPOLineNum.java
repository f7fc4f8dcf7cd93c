package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/** A field naming a line of the record's PO (ponum): the line must exist. */
public class FldPOLineNum extends MAXTableDomain
{
    public FldPOLineNum(MboValue mbv) throws MXException, RemoteException
    {
        super(mbv);
        setRelationship("POLINE", "ponum = :ponum and polinenum = :" + mbv.getName());
    }
}
