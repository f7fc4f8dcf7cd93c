/*
 * A non-persistent set holds a transfer entry for an inventory record. execute validates the set
 * and copies its first entry into a receipt transaction added under the owning inventory, then
 * saves. init marks the two GL account attributes as GL type. The receipt record is kept between
 * calls, so a repeated execute refills the same record instead of adding another. If filling it
 * fails, the record is deleted and cleared.
 */
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.app.inventory.Inventory;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValue;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

public class TransferCurItemSet extends NonPersistentMboSet
  implements NonPersistentMboSetRemote
{
  /**
   * Created lazily by execute and reused on later calls; it is reset to null whenever filling it
   * throws.
   */
  MboRemote matrec = null;

  public TransferCurItemSet(MboServerInterface mboServer)
    throws MXException, RemoteException
  {
    super(mboServer);
  }

  public String getName()
  {
    return "TRANSFERCURITEM";
  }

  protected Mbo getMboInstance(MboSet mboSet)
    throws MXException, RemoteException
  {
    return new TransferCurItem(mboSet);
  }

  public void init()
    throws MXException, RemoteException
  {
    MboSetInfo mboSetInfo = getMboSetInfo();
    mboSetInfo.getMboValueInfo("GLCREDITACCT").setType("GL");
    mboSetInfo.getMboValueInfo("GLDEBITACCT").setType("GL");
  }

  public void execute()
    throws MXException, RemoteException
  {
    validate();
    // The owner must be an Inventory record, otherwise this cast throws.
    Inventory inventory = (Inventory)getOwner();
    // Only the first entry of this set is transferred.
    MboRemote transfer = getMbo(0);
    if (this.matrec == null) {
      this.matrec = inventory.getMboSet("MATRECTRANS").add();
    }
    try {
      this.matrec.setValue("issuetype", getTranslator().toExternalDefaultValue("ISSUETYP", "TRANSFER"));
      this.matrec.setValue("itemnum", inventory.getString("itemnum"));
      this.matrec.setValue("newsite", transfer.getString("tositeid"), 11L);
      this.matrec.setValue("fromsiteid", transfer.getString("siteid"), 11L);
      // Key propagation is switched off only while siteid is set to the destination site. It is
      // switched back on right after, so the later writes run with it enabled.
      this.matrec.setPropagateKeyFlag(false);
      this.matrec.setValue("siteid", transfer.getString("tositeid"), 11L);
      this.matrec.setPropagateKeyFlag(true);
      this.matrec.setValue("fromstoreloc", transfer.getString("fromstoreloc"), 11L);
      this.matrec.setValue("frombin", transfer.getString("frombin"), 11L);
      this.matrec.setValue("tobin", transfer.getString("tobin"), 11L);
      this.matrec.setValue("tostoreloc", transfer.getString("tostoreloc"), MboValue.NOACCESSCHECK);
      if (!transfer.isNull("tobin")) {
        this.matrec.setValue("tobin", transfer.getString("tobin"), 11L);
      }
      // Lot numbers are copied only when the entry is flagged as lotted.
      if (transfer.getBoolean("islot")) {
        this.matrec.setValue("fromlot", transfer.getString("fromlot"), 11L);
        this.matrec.setValue("tolot", transfer.getString("tolot"), 11L);
      }
      this.matrec.setValue("receiptquantity", transfer.getDouble("quantity"), MboValue.NOACCESSCHECK);
      this.matrec.setValue("currencyunitcost", transfer.getDouble("unitcost"), MboValue.NOACCESSCHECK);
      this.matrec.setValue("unitcost", transfer.getDouble("unitcost"), MboValue.NOACCESSCHECK);
      this.matrec.setValue("actualcost", transfer.getDouble("unitcost"), MboValue.NOACCESSCHECK);
      this.matrec.setValue("linecost", transfer.getDouble("linecost"), MboValue.NOACCESSCHECK);
      this.matrec.setValue("unitcost", transfer.getDouble("unitcost"), 11L);
      this.matrec.setValue("glcreditacct", transfer.getString("glcreditacct"), MboValue.NOACCESSCHECK);
      this.matrec.setValue("gldebitacct", transfer.getString("gldebitacct"), MboValue.NOACCESSCHECK);
      this.matrec.setValue("remark", transfer.getString("memo"), MboValue.NOACCESSCHECK);
    } catch (MXException e) {
      // Deleting the half-filled receipt and clearing matrec makes the next execute add a fresh
      // one. The exception is rethrown, so save is not reached.
      this.matrec.delete();
      this.matrec = null;
      throw e;
    } catch (RemoteException e) {
      this.matrec.delete();
      this.matrec = null;
      throw e;
    }
    save();
  }
}
