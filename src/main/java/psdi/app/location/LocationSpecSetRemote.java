/*
 * Remote interface of LocationSpecSet; adds no methods.
 */
package psdi.app.location;

import psdi.mbo.MboSetRemote;

public interface LocationSpecSetRemote extends MboSetRemote
{
}
