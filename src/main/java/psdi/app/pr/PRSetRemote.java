/*
 * Remote interface of PRSet; adds nothing to MboSetRemote.
 */
package psdi.app.pr;

import psdi.mbo.MboSetRemote;

public interface PRSetRemote extends MboSetRemote
{
}
