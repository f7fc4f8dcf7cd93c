package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/** The document type of an invoice: only a credit invoice may name its original invoice. */
public class FldInvoiceDocumentType extends MboValueAdapter
{
    public FldInvoiceDocumentType(MboValue mbv) throws MXException
    {
        super(mbv);
    }

    public void action() throws MXException, RemoteException
    {
        getMboValue("originvoicenum").setFlag(MboValue.READONLY, !((Invoice)getMboValue().getMbo()).isCreditInvoice());
    }
}
