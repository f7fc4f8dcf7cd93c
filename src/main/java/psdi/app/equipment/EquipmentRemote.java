/*
 * Remote type of an equipment row, which Equipment implements, adding nothing.
 */
package psdi.app.equipment;

import psdi.mbo.MboRemote;

public interface EquipmentRemote extends MboRemote
{
}
