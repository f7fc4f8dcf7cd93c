/*
 * Holds the original-invoice field for credit documents. init makes the field read-only unless the
 * document type maps to CREDIT. validate checks that the referenced invoice is not cancelled, is
 * of type INVOICE and has the same vendor. When this invoice has no vendor, it is filled in from
 * the original.
 */
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldInvoiceOrigInvoice extends FldInvoiceNum
{
  public FldInvoiceOrigInvoice(MboValue mboValue)
    throws MXException
  {
    super(mboValue);
  }

  public void init()
    throws MXException, RemoteException
  {
    String documentType = getMboValue("documenttype").getString();
    // The external document type is mapped to its internal value before the comparison, ignoring
    // case.
    documentType = getTranslator().toInternalString("INVTYPE", documentType);
    if (!documentType.equalsIgnoreCase("CREDIT"))
      getMboValue().setFlag(MboValue.READONLY, true);
  }

  public void validate()
    throws MXException, RemoteException
  {
    // An empty field skips every check, including the inherited validation.
    if (getMboValue().isNull()) {
      return;
    }

    super.validate();

    Mbo invoice = getMboValue().getMbo();
    MboRemote origInvoice = getMboSet().getMbo(0);

    String status = origInvoice.getString("status");
    // Status and document type are compared by internal value, and the external value is passed to
    // the error message.
    if (getTranslator().toInternalString("IVSTATUS", status).equalsIgnoreCase("CANCEL"))
    {
      Object[] params = { getMboValue().getString(), status };
      throw new MXApplicationException("invoice", "OrigInvoiceCanceled", params);
    }

    String documentType = origInvoice.getString("documenttype");
    if (!getTranslator().toInternalString("INVTYPE", documentType).equalsIgnoreCase("INVOICE"))
    {
      Object[] params = { getMboValue().getString(), documentType };
      throw new MXApplicationException("invoice", "OriginalNotInvoice", params);
    }

    String origVendor = origInvoice.getString("vendor");
    // The vendor check runs only when the original invoice has a vendor. A different vendor on
    // this invoice fails, and a blank one is copied from the original.
    if ((origVendor != null) && (!origVendor.equals("")))
    {
      if ((!invoice.isNull("vendor")) && (!invoice.getString("vendor").equals("")))
      {
        String vendor = invoice.getString("vendor");
        if (!origVendor.equals(vendor))
        {
          Object[] params = { origVendor, vendor };
          throw new MXApplicationException("invoice", "WrongOrignalVendor", params);
        }
      } else {
        invoice.setValue("vendor", origVendor, MboValue.NOACCESSCHECK);
      }
    }
  }
}
