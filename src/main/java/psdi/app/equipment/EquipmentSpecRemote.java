/*
 * Remote type of an equipment specification row, with addDetailInfor from SpecificationMboRemote.
 */
package psdi.app.equipment;

import psdi.app.assetcatalog.SpecificationMboRemote;

public interface EquipmentSpecRemote extends SpecificationMboRemote
{
}
