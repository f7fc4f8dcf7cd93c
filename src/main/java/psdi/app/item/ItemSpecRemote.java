/*
 * Remote interface of item specification rows, typed as specification records; adds no methods.
 */
package psdi.app.item;

import psdi.app.assetcatalog.SpecificationMboRemote;

public interface ItemSpecRemote extends SpecificationMboRemote
{
}
