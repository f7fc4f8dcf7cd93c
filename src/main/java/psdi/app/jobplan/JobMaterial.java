/*
 * Holds one material line of a job plan. The owning job plan is the jpOwner field of the
 * JobMaterialSet, and add, undelete and appValidate throw needjptomodify when it is unset. init
 * reads the DEFISSUECOST setting, which setUnitCost uses to choose the inventory cost that becomes
 * the unit cost; setLineCost multiplies that cost by the quantity.
 */
package psdi.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

public class JobMaterial extends Mbo implements JobMaterialRemote {
    /**
     * Issue cost setting read in init; setUnitCost maps AVGCOST, STDCOST and LASTCOST to the
     * matching inventory column.
     */
    String issueCost;

    public JobMaterial(MboSet ms) throws MXException, java.rmi.RemoteException { super(ms); }
    public void init() throws MXException {
        super.init();
        try {
            issueCost = getMboServer().getMaxVar().getString("DEFISSUECOST", getUserInfo());
            // Cost fields are read-only, and vendor opens up only on direct-request lines. Any
            // exception in this block is ignored, so the steps after the failing one are skipped.
            setFieldFlag("unitcost", MboValue.READONLY, true);
            setFieldFlag("linecost", MboValue.READONLY, true);
            setFieldFlag("vendor", MboValue.READONLY, true);
            if (getBoolean("directreq"))
                setFieldFlag("vendor", MboValue.READONLY, false);
        }
        catch (Exception e) {}
    }
    public void add() throws MXException, RemoteException {
        setValue("jpnum",
            getJpOwner().getString("jpnum"), 11L);
        setValue("itemqty", 1, 11L);
        setValue("directreq", false, 11L);
    }
    public void propagateKeyValue(String keyname, String newvalue)
       throws MXException, RemoteException {
        if (keyname.equalsIgnoreCase("jpnum")) {
            setValue("jpnum", newvalue, NOACCESSCHECK);
        }
    }
    MboRemote getJpOwner() throws MXException, java.rmi.RemoteException {

        MboRemote parent = ((JobMaterialSet)this.getThisMboSet()).jpOwner;
        if (parent == null) throw new MXApplicationException("jobplan", "needjptomodify" );
        return parent;
    }
    /**
     * Example: quantity 3 and unit cost 2.5 give a line cost of 7.5; a zero in either field gives
     * 0.
     */
    public void setLineCost() throws MXException, java.rmi.RemoteException {
        double qty   = getDouble("itemqty");
        double cost  = getDouble("unitcost");
        if (cost != 0D && qty != 0D)
            setValue("linecost", MXMath.multiply(cost, qty), NOACCESSCHECK);
        else
            setValue("linecost", 0D, NOACCESSCHECK);
    }
    public void setUnitCost() throws MXException, RemoteException
    {

        // Both location and item are needed to find the inventory record; otherwise the unit cost
        // is left as it is.
        if (isNull("location") || isNull("itemnum"))
            return;
        MboSetRemote rset = getMboSet("INVENTORY");
        MboRemote ir = rset.getMbo(0);
        // An issue cost setting other than the three known names leaves the price at 0.
        double price=0.0;
        if(issueCost.equals("AVGCOST"))
            price = ir.getDouble("avgcost");
        else if(issueCost.equals("STDCOST"))
            price = ir.getDouble("stdcost");
        else if(issueCost.equals("LASTCOST"))
            price = ir.getDouble("lastcost");
        setValue("unitcost", price, NOACCESSCHECK);
    }
    // Validate order...
    public String[] getValidateOrder() {
        String order[] = {"itemnum", "location", "directreq", "itemqty", "unitcost" };
        return order;
    }
    // jpnum comes from the owning job plan, so it is not copied.
    protected boolean skipCopyField(MboValueInfo mviAttr)
                     throws java.rmi.RemoteException, MXException {
        if (mviAttr.getName().equalsIgnoreCase("jpnum"))
            return true;
        return false;
    }
    /**
     * After restoring the line, clears its task link if the job plan task with the same number is
     * marked for deletion, so the line does not point at a task being removed.
     */
    public void undelete() throws java.rmi.RemoteException, MXException {
        super.undelete();
        if (!isNull("jptask")) {
            int taskNum = getInt("jptask");
            MboSetRemote jobTaskSet = getJpOwner().getMboSet("JOBTASK");
            int index = 0;
            MboRemote jobTask = jobTaskSet.getMbo(index);
            while (jobTask != null) {
                if (jobTask.getInt("jptask") == taskNum && jobTask.toBeDeleted()) {
                    setValueNull("jptask", 11L);
                    break;
                }
                jobTask = jobTaskSet.getMbo(++index);
            }
            return;
        }
    }
    public void appValidate() throws MXException, RemoteException {
        super.appValidate();

        // The task link is checked only on new lines that name a task. The error shows the column
        // title and the entered task number.
        if ((!this.toBeAdded()) || (this.isNull("jptask"))) return;

        JobTaskSetRemote mset = (JobTaskSetRemote)getJpOwner().getMboSet("JOBTASK");
        if ( mset == null) return ;
        if (!mset.isValidTaskComponentKey(this)) {
            MboValue mbv = this.getMboValue("jptask");
            Object[] params = { mbv.getColumnTitle(), this.getString("jptask") };
            throw new MXApplicationException("jobplan", "notvalidjptask", params);
        }
    }
}
