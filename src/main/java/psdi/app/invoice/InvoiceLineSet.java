/*
 * Set of invoice lines whose records the framework builds as InvoiceLine, so each can spread its
 * cost over INVOICECOST rows.
 */
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class InvoiceLineSet extends MboSet
{
    public InvoiceLineSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new InvoiceLine(ms);
    }
}
