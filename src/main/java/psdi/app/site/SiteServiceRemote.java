/*
 * Remote type of the site service, declaring no methods of its own.
 */
package psdi.app.site;

import java.rmi.Remote;

public interface SiteServiceRemote extends Remote
{
}
