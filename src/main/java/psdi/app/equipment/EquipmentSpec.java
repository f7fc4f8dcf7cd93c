/*
 * Represents one specification attribute row of an equipment record. On creation it stamps the
 * change user and date, clears the inheritance flags and takes the equipment number from the
 * owner. addDetailInfor then fills the row from a class or item specification row. Rows copied
 * from an item are marked inherited, and save flags a later change to their ALN or numeric value
 * only when copyValueChanged is set. Description requests go through the owning or shared
 * equipment record.
 */
package psdi.app.equipment;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.app.assetcatalog.ClassSpecRemote;
import psdi.app.assetcatalog.SpecificationMbo;
import psdi.app.item.ItemSpecRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class EquipmentSpec extends SpecificationMbo implements EquipmentSpecRemote
{
	/**
	 * Captured once when the object is built, and add() reads this captured owner rather than
	 * calling getOwner again.
	 */
	private MboRemote owner = this.getOwner();
	/**
	 * Shared by every instance and filled lazily on first use by skipCopyField.
	 */
	private static HashSet skipFieldCopy = new HashSet();
	private static volatile boolean isHashSetLoaded = false;

	public EquipmentSpec(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Sets the default values of a new specification record.
	 */
	public void add() throws MXException, RemoteException
	{
		// Both flags start false, and addDetailInfor sets INHERITEDFROMITEM to true when it copies
		// from an item specification.
		setValue("ITEMSPECVALCHANGED", false, 11L);
		setValue("INHERITEDFROMITEM", false, 11L);
		setValue("CHANGEDATE", ((AppService) getMboServer()).getMXServer().getDate(), 11L);
		setValue("CHANGEBY", this.getUserInfo().getUserName(), 11L);

		if (owner instanceof EquipmentRemote)
		{
			setValue("eqnum", owner.getString("eqnum"), NOACCESSCHECK);
		}

		// Any failure to set PLUSTSECTION is swallowed, so add still finishes.
		try
		{
			setValue("PLUSTSECTION", "OTHER", 11L);
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Sets the values of the new record to the passed parameter values.
	 */
	public void addDetailInfor(MboRemote equipmentMbo, MboRemote specMbo) throws MXException, RemoteException
	{
		// Rejects any other record before a single value on this row changes.
		if (!(equipmentMbo instanceof EquipmentRemote))
		{
			throw new MXApplicationException("equipment", "notAnEquipmentRecord");
		}

		setValue("eqnum", equipmentMbo.getString("eqnum"), 11L);
		setValue("assetattrid", specMbo.getString("assetattrid"), 11L);
		setValue("classstructureid", specMbo.getString("classstructureid"), 11L);
		setValue("measureunitid", specMbo.getString("measureunitid"), 11L);
		// The source type picks the columns to read: a class spec supplies CSnn values and
		// EQSEQUENCE, and an item spec supplies ISnn values and DISPLAYSEQUENCE. A spec of neither
		// type sets only the four common fields above.
		if (specMbo instanceof ClassSpecRemote)
		{
			setValue("ES01", specMbo.getString("CS01"), NOACCESSCHECK);
			setValue("ES02", specMbo.getString("CS02"), NOACCESSCHECK);
			setValue("ES03", specMbo.getString("CS03"), NOACCESSCHECK);
			setValue("ES04", specMbo.getString("CS04"), NOACCESSCHECK);
			setValue("ES05", specMbo.getString("CS05"), NOACCESSCHECK);
			setValue("DISPLAYSEQUENCE", specMbo.getDouble("EQSEQUENCE"), 11L);
		}
		else if (specMbo instanceof ItemSpecRemote)
		{
			setValue("ES01", specMbo.getString("IS01"), NOACCESSCHECK);
			setValue("ES02", specMbo.getString("IS02"), NOACCESSCHECK);
			setValue("ES03", specMbo.getString("IS03"), NOACCESSCHECK);
			setValue("ES04", specMbo.getString("IS04"), NOACCESSCHECK);
			setValue("ES05", specMbo.getString("IS05"), NOACCESSCHECK);
			setValue("DISPLAYSEQUENCE", specMbo.getDouble("DISPLAYSEQUENCE"), 11L);
			setValue("INHERITEDFROMITEM", true, 11L);
			// Copies only non-null source values, so an existing value here is not overwritten
			// with null.
			if (!specMbo.isNull("ALNVALUE"))
			{
				setValue("ALNVALUE", specMbo.getString("ALNVALUE"), 11L);
			}
			if (!specMbo.isNull("NUMVALUE"))
			{
				setValue("NUMVALUE", specMbo.getDouble("NUMVALUE"), 11L);
			}
			// With the flag false, save will not set ITEMSPECVALCHANGED unless something sets the
			// flag true again.
			this.setCopyValueChanged(false);
		}
	}

	public void setCopyValueChanged(boolean flag) throws MXException, RemoteException
	{
		copyValueChanged = flag;
	}

	public MboRemote canGenerateDesc() throws RemoteException, MXException
	{
		MboSetRemote classSpecSet = getMboSet("CLASSSPEC");
		// An empty set, or a first row with USEINEQDESC false, returns null. Otherwise the first
		// row is returned.
		if (classSpecSet.isEmpty() || (!classSpecSet.getMbo(0).getBoolean("USEINEQDESC")))
		{
			return null;
		}

		return classSpecSet.getMbo(0);
	}

	private Equipment getSharedEquipment() throws MXException, RemoteException
	{
		MboRemote mbo = getOwner();

		//this could be a list of eqspecs from  an equipment object
		if (mbo instanceof EquipmentRemote)
		{
			return (Equipment) mbo;
		}

		//or the owner could be a classspec object
		SqlFormat sqf = new SqlFormat(this, "eqnum=:eqnum");
		MboSetRemote ms = ((MboSet) this.getThisMboSet()).getSharedMboSet("EQUIPMENT", sqf.format());
		return (Equipment) (ms.getMbo(0));
	}

	public void appendDescription(String newDes) throws MXException, RemoteException
	{
		Equipment myOwner = getSharedEquipment();
		myOwner.appendDescription(newDes);
	}

	@Override
	public void canDelete() throws MXException, RemoteException
	{
		MboRemote mbo = getOwner();

		// With no owner, or an owner named anything else, deletion fails with noDeleteEqSpec.
		if ((mbo != null) && (mbo.getName().equals("EQUIPMENT") || mbo.getName().equals("CLASSSPEC")))
		{
			return;
		}
		else
		{
			throw new MXApplicationException("equipment", "noDeleteEqSpec");
		}
	}

	public void save() throws MXException, RemoteException
	{
		if (this.getBoolean("INHERITEDFROMITEM") == false)
		{
			super.save();
			return;
		}

		// Inherited rows set ITEMSPECVALCHANGED only when both conditions hold. For example, a
		// change to DISPLAYSEQUENCE alone leaves the flag untouched.
		if (copyValueChanged && (this.getMboValue("alnvalue").isModified() || this.getMboValue("numvalue").isModified()))
		{
			setValue("ITEMSPECVALCHANGED", true, NOACCESSCHECK);
		}
		super.save();
	}

	/**
	 * Return true if the field should not be copied.
	 */
	protected boolean skipCopyField(MboValueInfo value) throws RemoteException, MXException
	{
		if (!isHashSetLoaded)
		{
			// If two threads race here, the names are added twice, and the set keeps only one of
			// each.
			loadSkipFieldCopyHashSet();
		}
		// EQNUM, CHANGEBY and CHANGEDATE are left out of copy operations.
		return skipFieldCopy.contains(value.getName());
	}

	/**
	 * Load the skipFieldCopy hash set.
	 */
	private static synchronized void loadSkipFieldCopyHashSet() throws MXException, RemoteException
	{
		skipFieldCopy.add("EQNUM");
		skipFieldCopy.add("CHANGEBY");
		skipFieldCopy.add("CHANGEDATE");
		// Set last, so a reader sees true only after all three names are in the set.
		isHashSetLoaded = true;
	}

	public void propagateKeyValue(String key, String sourceKeyValue) throws MXException, RemoteException
	{
		// Only an eqnum key, matched case-insensitively, is applied. Other keys are ignored.
		if (key.equalsIgnoreCase("eqnum"))
		{
			setValue("eqnum", sourceKeyValue, NOACCESSCHECK);
		}
	}
}
