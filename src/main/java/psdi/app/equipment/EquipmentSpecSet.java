/*
 * Set of equipment specification rows built on the shared specification set; each row is an
 * EquipmentSpec, and the attribute-value search yields no clause.
 */
package psdi.app.equipment;

import java.rmi.RemoteException;

import psdi.app.assetcatalog.SpecificationMboSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class EquipmentSpecSet extends SpecificationMboSet implements EquipmentSpecSetRemote
{
    public EquipmentSpecSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Each row this set creates is an EquipmentSpec.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new EquipmentSpec(ms);
    }

    /** Nothing selects equipment by attribute values yet. */
    public String whereClauseOnAttrAndValues(String[][] assetAttrIds, String lineName) throws MXException, RemoteException
    {
        // The ids and line name are not read, so every call gets the same empty text.
        return "";
    }
}
