/*
 * Remote type of EquipmentSet, adding nothing to MboSetRemote.
 */
package psdi.app.equipment;

import psdi.mbo.MboSetRemote;

public interface EquipmentSetRemote extends MboSetRemote
{
}
