/*
 * Holds the field logic for a transfer quantity. validate allows only positive amounts, and action
 * recomputes linecost as quantity times unitcost whenever unitcost is present.
 */
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldTransferCurItemQuantity extends MboValueAdapter
{
  public FldTransferCurItemQuantity(MboValue mboValue)
    throws MXException
  {
    super(mboValue);
  }

  public void validate()
    throws MXException, RemoteException
  {
    // One check covers both zero and negative input, so 0 and -3 fail with the same message.
    if (getMboValue().getDouble() <= 0.0D)
      throw new MXApplicationException("inventory", "notLessThanOrEqualZero");
  }

  public void action()
    throws MXException, RemoteException
  {
    MboRemote mbo = getMboValue().getMbo();
    if (!mbo.isNull("unitcost")) {
      double unitCost = mbo.getDouble("unitcost");
      // Example: quantity 3 with unitcost 4 gives linecost 12.
      mbo.setValue("linecost", MXMath.multiply(getMboValue().getDouble(), unitCost), 11L);
      mbo.setValue("unitcost", unitCost, 11L);
    }
  }
}
