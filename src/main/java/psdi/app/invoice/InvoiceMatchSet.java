package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/** The receipts matched to an invoice line. */
public class InvoiceMatchSet extends MboSet implements InvoiceMatchSetRemote
{
    public InvoiceMatchSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }
}
