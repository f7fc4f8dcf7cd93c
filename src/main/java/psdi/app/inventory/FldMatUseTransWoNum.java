/*
 * Validates the work order number on a material use transaction. When there is no owning work
 * order and a task id is entered, the entered value is treated as the parent. The task's wonum is
 * then looked up in the database and validated in its place, and the parent value is put back
 * afterward. Without a task id, a work order flagged as history is rejected. When an owning work
 * order exists, it has to be approved or in edit-history state.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.app.workorder.FldInterfaceWonum;
import psdi.app.workorder.WORemote;
import psdi.mbo.DBShortcut;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldMatUseTransWoNum extends FldInterfaceWonum
{

    public FldMatUseTransWoNum(MboValue mbv)
        throws MXException
    {
        super(mbv, "TaskID", "RefWO", "NOTCANCELLED");
    }

    public void validate()
        throws MXException, RemoteException
    {
        MboValue woMbv = getMboValue();
        MboRemote woMbo = getWoOwner();
        String newWO = "";
        // getWoOwner returns null when there is no owning work order, so only that case takes the
        // lookup branches.
        if(woMbo == null)
        {
            if(!getMboValue("taskid").isNull())
            {
                DBShortcut db = null;
                String parentVal = woMbv.getString();
                // Quote characters are doubled so the values stay inside their SQL literals
                String taskQuery = "select wonum from workorder where parent = '" + parentVal.replace("'", "''") + "' and taskid = '" + getMboValue("taskid").getString().replace("'", "''") + "' ";
                try
                {
                    newWO = "";
                    ResultSet rs = null;
                    db = new DBShortcut();
                    db.connect(woMbv.getMbo().getUserInfo().getConnectionKey());
                    rs = db.executeQuery(taskQuery);
                    // Only the first matching row is used. With no row, or a failed query, the
                    // entered parent value is validated as it is.
                    if(rs.next())
                        newWO = rs.getString(1);
                    if(newWO.length() > 0)
                    {
                        woMbv.setValue(newWO, 11L);
                        super.validate();
                    } else
                    {
                        super.validate();
                    }
                }
                catch(SQLException se)
                {
                    super.validate();
                }
                finally
                {
                    if(db != null)
                        db.close();
                    // The entered parent number is restored even after the task's wonum was
                    // validated, unless the value was empty.
                    if(parentVal.length() > 0)
                        woMbv.setValue(parentVal, 11L);
                }
            } else
            {
                MboRemote foundMbo = getMboSet().getMbo(0);
                // Checks the first record of the field's own set, and rejects it when its
                // HistoryFlag is set.
                if(foundMbo != null && foundMbo.getBoolean("HistoryFlag"))
                {
                    Object oParms[] = {
                        foundMbo.getString("wonum")
                    };
                    throw new MXApplicationException("workorder", "WOHistory", oParms);
                }
                super.validate();
            }
        } else
        if(!((WORemote)woMbo).isApproved() && !((WORemote)woMbo).isWOInEditHist())
        {
            Object oParms[] = {
                woMbv.getColumnTitle(), woMbv.getCurrentValue().toString()
            };
            throw new MXApplicationException("workorder", "NotValidApprovedWo", oParms);
        }
    }
}
