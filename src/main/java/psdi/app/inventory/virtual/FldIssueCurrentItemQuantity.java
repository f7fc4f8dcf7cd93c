/*
 * Holds the field logic for an issue quantity. validate rejects zero and negative amounts with
 * separate messages, and action recomputes the owning record's linecost as quantity times
 * unitcost, but only when unitcost is set.
 */
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

public class FldIssueCurrentItemQuantity extends MboValueAdapter
{
  public FldIssueCurrentItemQuantity(MboValue mboValue)
    throws MXException
  {
    super(mboValue);
  }

  public void action()
    throws MXException, RemoteException
  {
    MboRemote mbo = getMboValue().getMbo();
    if (!mbo.isNull("unitcost")) {
      double unitCost = mbo.getDouble("unitcost");
      // Example: quantity 4 with unitcost 2.5 gives linecost 10. The unitcost is then written back
      // to the record with the same flags as linecost.
      mbo.setValue("linecost", MXMath.multiply(getMboValue().getDouble(), unitCost), 11L);
      mbo.setValue("unitcost", unitCost, 11L);
    }
  }

  public void validate()
    throws MXException, RemoteException
  {
    if (getMboValue().getDouble() == 0.0D) {
      throw new MXApplicationException("inventory", "matusetransZeroQuantity");
    }
    if (getMboValue().getDouble() < 0.0D)
      throw new MXApplicationException("equipment", "invalidnumber");
  }
}
