/*
 * Remote type of EquipmentSpecSet, adding nothing to MboSetRemote.
 */
package psdi.app.equipment;

import psdi.mbo.MboSetRemote;

public interface EquipmentSpecSetRemote extends MboSetRemote
{
}
