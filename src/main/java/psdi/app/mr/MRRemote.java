/*
 * Remote interface that MR implements; adds nothing to MboRemote.
 */
package psdi.app.mr;

import psdi.mbo.MboRemote;

public interface MRRemote extends MboRemote
{
}
