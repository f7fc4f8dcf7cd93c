/*
 * Remote interface of the set of receipts matched to an invoice line; adds no methods.
 */
package psdi.app.invoice;

import psdi.mbo.MboSetRemote;

public interface InvoiceMatchSetRemote extends MboSetRemote
{
}
