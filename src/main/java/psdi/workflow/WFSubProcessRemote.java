/*
 * Remote type of a sub-process node row, adding no methods.
 */
package psdi.workflow;

import psdi.mbo.MboRemote;

public interface WFSubProcessRemote extends MboRemote
{
}
