/*
 * Remote interface of a job plan material line; adds nothing to MboRemote.
 */
package psdi.app.jobplan;

import psdi.mbo.MboRemote;

public interface JobMaterialRemote extends MboRemote
{
}
