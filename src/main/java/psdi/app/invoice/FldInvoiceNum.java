package psdi.app.invoice;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/** A field naming an invoice of the record's site: the invoice must exist. */
public class FldInvoiceNum extends MAXTableDomain
{
    public FldInvoiceNum(MboValue mbv) throws MXException
    {
        super(mbv);
        setRelationship("INVOICE", "invoicenum = :" + mbv.getName() + " and siteid = :siteid");
    }
}
