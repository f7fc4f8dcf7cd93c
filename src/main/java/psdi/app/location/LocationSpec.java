package psdi.app.location;

import java.rmi.RemoteException;

import psdi.app.assetcatalog.SpecificationMbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** A specification row of a location. */
public class LocationSpec extends SpecificationMbo
{
    public LocationSpec(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /** Takes the location and the class attribute, with its location sequence as display sequence. */
    public void addDetailInfor(MboRemote location, MboRemote classSpec) throws MXException, RemoteException
    {
        setValue("location", location.getString("location"), 11L);
        setValue("siteid", location.getString("siteid"), 11L);
        setValue("assetattrid", classSpec.getString("assetattrid"), 11L);
        setValue("classstructureid", classSpec.getString("classstructureid"), 11L);
        setValue("measureunitid", classSpec.getString("measureunitid"), 11L);
        setValue("displaysequence", classSpec.getDouble("LOCSEQUENCE"), 11L);
    }

    public void setCopyValueChanged(boolean flag) throws MXException, RemoteException
    {
        copyValueChanged = flag;
    }

    /** A user's change of a stored row's value is recorded, so item spec changes leave it alone. */
    public void save() throws MXException, RemoteException
    {
        if (!toBeAdded() && copyValueChanged && (getMboValue("alnvalue").isModified() || getMboValue("numvalue").isModified()))
            setValue("ITEMSPECVALCHANGED", true, NOACCESSCHECK);
        super.save();
    }

    public MboRemote canGenerateDesc() throws MXException, RemoteException
    {
        MboSetRemote classSpec = getMboSet("CLASSSPEC");
        return !classSpec.isEmpty() && classSpec.getMbo(0).getBoolean("USEINLOCDESC") ? classSpec.getMbo(0) : null;
    }
}
