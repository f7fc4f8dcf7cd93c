package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** An invoice or credit invoice of a vendor. */
public class Invoice extends Mbo implements InvoiceRemote
{
    public Invoice(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /** Invoices here are kept in one currency, so no second exchange rate is applied to line costs. */
    public void setExchangeRateLineCost2() throws MXException, RemoteException
    {
    }

    public boolean isCreditInvoice() throws MXException, RemoteException
    {
        return getTranslator().toInternalString("INVTYPE", getString("documenttype")).equals("CREDIT");
    }

    /** No system codes are set on invoices here, so line changes always recompute the totals. */
    public boolean isSyscodeSet(long code) throws MXException, RemoteException
    {
        return false;
    }
}
