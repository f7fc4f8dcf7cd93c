/*
 * When the standard cost is set on a record that is still to be added, copies the value into
 * lastcost and avgcost. The exception is an Inventory record whose item is capitalized, where
 * avgcost becomes 0 instead.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldInventoryStdCost extends MboValueAdapter {
    /**
     * Creates a new instance of FldInventoryStdCost
     * @param mbv 
     */
    public FldInventoryStdCost(MboValue mbv) {
        super(mbv);
    }
    
    public void action() throws MXException, RemoteException {
        if (getMboValue().isNull()) {
            return;
        }
        Mbo mbo = getMboValue().getMbo();
        // Records already saved keep their average and last cost when the standard cost changes.
        if (mbo.toBeAdded()) {
            try {
                // a capitalized item starts with a zero average cost
                boolean isCapitalized = false;
                // The item relationship is read only for Inventory records with an item number.
                // Any Throwable raised in this block is discarded, so lastcost below is still set.
                if (mbo instanceof Inventory && !mbo.isNull("itemnum")){    // not applied if itemnum is empty
                    isCapitalized = mbo.getBoolean("item.capitalized");
                }
                if (isCapitalized) {
                    mbo.setValue("avgcost",0.0,MboValue.NOACCESSCHECK);
                }
                else {
                    mbo.setValue("avgcost", getMboValue().getDouble(), MboValue.NOACCESSCHECK);
                }
            } catch (Throwable t) {
            }
            mbo.setValue("lastcost", getMboValue().getDouble(), MboValue.NOACCESSCHECK);
        }
    }
}
