/*
 * Remote type of a classification attribute row, adding nothing to MboRemote.
 */
package psdi.app.assetcatalog;

import psdi.mbo.MboRemote;

public interface ClassSpecRemote extends MboRemote
{
}
