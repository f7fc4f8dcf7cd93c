/*
 * An organization record, made by its set, adding nothing to the base record class.
 */
package psdi.app.site;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** An organization record. */
public class Organization extends Mbo implements OrganizationRemote
{
    public Organization(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
