/*
 * Remote interface that Invoice implements; it declares nothing beyond MboRemote.
 */
package psdi.app.invoice;

import psdi.mbo.MboRemote;

public interface InvoiceRemote extends MboRemote
{
}
