/*
 * Remote view of the reorder pad rows that openReorderPad returns; adds nothing.
 */
package psdi.app.inventory;

import psdi.mbo.MboSetRemote;

public interface ReorderSetRemote extends MboSetRemote
{
}
