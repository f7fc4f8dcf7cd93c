/*
 * Remote type of an organization set; declares no methods itself.
 */
package psdi.app.site;

import psdi.mbo.MboSetRemote;

public interface OrganizationSetRemote extends MboSetRemote
{
}
