package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A specification row of an item, equipment or location: one class attribute and its value. */
public abstract class SpecificationMbo extends Mbo implements SpecificationMboRemote
{
    /** While true, a changed value of an inherited row is recorded on save. */
    protected boolean copyValueChanged = true;

    public SpecificationMbo(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public abstract void setCopyValueChanged(boolean flag) throws MXException, RemoteException;

    /** The class attribute when it is used in the description, else null. */
    public abstract MboRemote canGenerateDesc() throws MXException, RemoteException;

    /** The attribute's data type (ALN or NUMERIC) from its ASSETATTRIBUTE row. */
    public String getDataType() throws MXException, RemoteException
    {
        return getString("ASSETATTRIBUTE.datatype");
    }

    /**
     * This row's part of a generated description: the class attribute's description prefix (else
     * the attribute id) and the value; null when the attribute is not used in descriptions or has
     * no value.
     */
    public String generateDesc() throws MXException, RemoteException
    {
        MboRemote classSpec = canGenerateDesc();
        String value = getDataType().equals("NUMERIC") ? getString("numvalue") : getString("alnvalue");
        if(classSpec == null || value.equals(""))
            return null;
        String prefix = classSpec.getString("attrdescprefix");
        return (prefix.equals("") ? getString("assetattrid") : prefix) + " " + value;
    }
}
