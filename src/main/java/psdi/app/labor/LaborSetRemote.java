/*
 * Remote interface of the set of labor records; adds no methods.
 */
package psdi.app.labor;

import psdi.mbo.MboSetRemote;

public interface LaborSetRemote extends MboSetRemote
{
}
