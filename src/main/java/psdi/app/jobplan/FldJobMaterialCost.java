package psdi.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * Item, storeroom or quantity of a job plan material line: the line takes its unit cost and line
 * cost anew.
 */
public class FldJobMaterialCost extends MboValueAdapter
{
    public FldJobMaterialCost(MboValue mbv)
    {
        super(mbv);
    }

    public void action() throws MXException, RemoteException
    {
        JobMaterial line = (JobMaterial)getMboValue().getMbo();
        line.setUnitCost();
        line.setLineCost();
    }
}
