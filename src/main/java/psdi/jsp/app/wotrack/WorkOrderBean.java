/*
 * Work-order set bean that records whether the safety plan or problem code was set through
 * setValue. Both flags are cleared on save and on reset, so callers such as FailrepHandler can
 * save only after such a change. It also generates follow-up work orders.
 */
package psdi.jsp.app.wotrack;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.jsp.beans.WFMboSetBean;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class WorkOrderBean extends WFMboSetBean {
	
	private boolean spSave = false;
	private boolean pcSave = false;

    public synchronized void save() throws MXException, RemoteException {
        super.save();
   		spSave = false;
   		pcSave = false;
    }

    protected void resetMboSetBean() {
        super.resetMboSetBean();
    	spSave = false;
    	pcSave = false;
    }

    public synchronized void setValue(int rowIndex, String attribute, String value) throws MXException, RemoteException {
        // The flags are set only after the superclass call returns, so a value that throws leaves
        // them as they were.
        super.setValue(rowIndex, attribute, value);

        // Names match without regard to case, and the flag is raised even when the new value
        // equals the old one.
        if (attribute.equalsIgnoreCase("safetyplanid"))
        	spSave = true;
        if (attribute.equalsIgnoreCase("problemcode"))
        	pcSave = true;
    }

    public boolean hasSafetyPlanChanged() {
    	return spSave;
    }

    public boolean hasProblemCodeChanged() {
    	return pcSave;
    }

    public synchronized boolean generateFollowup() throws MXException, RemoteException {
    	MboRemote wo = getMbo();

        if (wo == null)
            return false;

        WORemote workOrder = (WORemote)wo;
    
        // Once a follow-up is created, the bean's current row is re-synced to the remote set's
        // current position.
        if (workOrder.genFollowUpWo() != null) {
            currentRow = -1;
            setCurrentRow(mboSetRemote.getCurrentPosition());
            return true;
        }
    
        return false;
    }
}
