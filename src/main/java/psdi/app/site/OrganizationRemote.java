/*
 * Remote type of an organization record; declares no methods itself.
 */
package psdi.app.site;

import psdi.mbo.MboRemote;

public interface OrganizationRemote extends MboRemote
{
}
