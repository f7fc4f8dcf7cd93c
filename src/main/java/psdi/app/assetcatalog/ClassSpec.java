/*
 * A class-specification attribute record that lives under a CLASSSTRUCTURE owner and carries its
 * settings out to item, equipment and location specifications. When it is added, it takes the
 * owner's classstructureid, turns on all usage flags, turns off the require flags and gets the
 * next sequence number. When a new record is saved, it makes sure a matching asset attribute
 * exists, adds spec rows to each related item, equipment or location whose key appears in the
 * related spec-class set, and adds the measure unit if none exists. Delete also removes the
 * related spec rows, while canDelete always throws.
 */
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.app.equipment.EquipmentSetRemote;
import psdi.app.item.ItemSetRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class ClassSpec extends Mbo implements ClassSpecRemote
{

	/**
	 * Constructor to load mboset
	 */
	public ClassSpec(MboSet mbs) throws MXException, RemoteException
	{
		super(mbs);
	}

	/**
	 * adding new mbo
	 */
	@Override
	public void add() throws MXException, RemoteException
	{
		MboRemote mboClStr = getOwner();

		// An add is only allowed under a CLASSSTRUCTURE owner; a null or other owner raises the
		// addclassspec error.
		if(mboClStr == null || !mboClStr.getName().equals("CLASSSTRUCTURE"))
			throw new MXApplicationException("assetcatalog", "addclassspec");

		setValue("classstructureid", mboClStr.getString("classstructureid"), NOACCESSCHECK);

		setValue("USEINITEMSPEC", true, 11L);
		setValue("USEINITEMDESC", true, 11L);
		setValue("USEINEQSPEC", true, 11L);
		setValue("USEINEQDESC", true, 11L);
		setValue("USEINLOCSPEC", true, 11L);
		setValue("USEINLOCDESC", true, 11L);

		setValue("ITEMREQUIREVALUE", false, 11L);
		setValue("EQREQUIREVALUE", false, 11L);
		setValue("LOCREQUIREVALUE", false, 11L);

		// The flag is set only around the max query and cleared straight after it.
		getThisMboSet().setFlag(512L, true);
		// The new sequence is one more than the highest ITEMSEQUENCE in this set, cast down to
		// int; for example, a max of 3 gives 4.
		int seq = (int) getThisMboSet().max("ITEMSEQUENCE") + 1;
		getThisMboSet().setFlag(512L, false);
		setValue("ITEMSEQUENCE", seq, 11L);
		// One shared number is used for the item, equipment and location orders.
		setValue("EQSEQUENCE", seq, 11L);
		setValue("LOCSEQUENCE", seq, 11L);
		try
		{
			setValue("PLUSTSECTION", "OTHER", 11L);
		}
		catch(Throwable e) { }
	}

	/**
	 * canDelete the field
	 */
	@Override
	public void canDelete() throws MXException, RemoteException
	{
		throw new MXApplicationException("assetcatalog", "assetattributenodelete");
	}

	/**
	 * delete the field
	 */
	@Override
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		super.delete(accessModifier);
		// The child specification rows are deleted after this record, skipping the access check.
		getMboSet("ITEMSPEC").deleteAll(NOACCESSCHECK);
		getMboSet("EQUIPMENTSPEC").deleteAll(NOACCESSCHECK);
		getMboSet("LOCATIONSPEC").deleteAll(NOACCESSCHECK);
	}

	/**
	 * saving data
	 */
	@Override
	protected void save() throws MXException, RemoteException
	{
		// Attribute and spec propagation runs only for records that are new in this save.
		if(toBeAdded())
		{
			MboSetRemote mboSetAssetAttr = getMboSet("ASSETATTRIBUTE");
			// If no asset attribute row matches, one is created; otherwise the related set is
			// closed.
			if(mboSetAssetAttr.isEmpty())
				mboSetAssetAttr.add(NOACCESSCHECK);
			else
				mboSetAssetAttr.close();


			addOtherSpecs(getMboSet("ITEM"));
			addOtherSpecs(getMboSet("EQUIPMENT"));
			addOtherSpecs(getMboSet("LOCATIONS"));

		}

		if(!isNull("measureunitid"))
		{
			MboSetRemote mboSetMeasureUnit = getMboSet("MEASUREUNIT");

			// If the measure unit does not exist it is added; otherwise the related set is reset.
			if(mboSetMeasureUnit.isEmpty())
				mboSetMeasureUnit.add(NOACCESSCHECK);
			else
				mboSetMeasureUnit.reset();
		}

		super.save();
	}

	/**
	 * adding other specs
	 */
	public void addOtherSpecs(MboSetRemote mboSetObj) throws MXException, RemoteException
	{
		// With no objects to update, the set is closed and nothing is added.
		if(mboSetObj.isEmpty())
		{
			mboSetObj.close();
			return;
		}

		MboSetRemote mboSetSpec = null;
		SpecificationMboSetRemote specMboSetClass = null;
		MboRemote obj = null;
		String keyName = "";

		// The type of the passed set decides the key column and the two related spec sets to use;
		// any other type returns with no change.
		if(mboSetObj instanceof ItemSetRemote)
		{
			keyName = "itemnum";
			mboSetSpec = getMboSet("ITEMSPEC");
			specMboSetClass = (SpecificationMboSetRemote) getMboSet("ITEMSPECCLASS");
		}
		else if(mboSetObj instanceof EquipmentSetRemote)
		{
			keyName = "eqnum";
			mboSetSpec = getMboSet("EQUIPMENTSPEC");
			specMboSetClass = (SpecificationMboSetRemote) getMboSet("EQUIPMENTSPECCLASS");
		}
		else if(mboSetObj instanceof LocationSetRemote)
		{
			keyName = "location";
			mboSetSpec = getMboSet("LOCATIONSPEC");
			specMboSetClass = (SpecificationMboSetRemote) getMboSet("LOCATIONSPECCLASS");
		}
		else
			return;

		// If the class has no spec rows for this object type, nothing is added.
		if(specMboSetClass.isEmpty())
			return;

		int i = 0;
		SpecificationMboRemote objSpec = null;
		// Walks the set by index until getMbo returns null.
		while((obj = mboSetObj.getMbo(i)) != null)
		{
			// Objects whose key is not in the class spec set are skipped; checkValueExists queries
			// that set again for each object.
			if(!specMboSetClass.checkValueExists(keyName, obj.getString(keyName)))
			{
				i++;
				continue;
			}

			objSpec = (SpecificationMboRemote) mboSetSpec.add();
			// The new spec row is filled in from the object and from this class spec.
			objSpec.addDetailInfor(obj, this);
			i++;
		}
	}

	public void setColumnsReadOnly(boolean blnFlag) throws MXException, RemoteException
	{
		String[] columns = { 
			"classstructureid", "assetattrid", 
			"measureunitid", "domainid", 
			"defaultnumvalue", "defaultalnvalue", "attrdescprefix",
			
			"useinitemspec", "itemsequence", "itemrequirevalue",
			
			"useinitemdesc", "useineqspec", "eqsequence", "eqrequirevalue",
			
			"useineqdesc", "useinlocspec", "locsequence", "locrequirevalue",
			
			"useinlocdesc",
			"cs01", "cs02", "cs03", "cs04", "cs05" };

		// True locks every definition column and opens SPECVALUE for editing; false does the
		// reverse.
		if(blnFlag)
		{
			setFieldFlag(columns, MboValue.READONLY, true);
			setFieldFlag("SPECVALUE", MboValue.READONLY, false);
		}
		else
		{
			setFieldFlag(columns, MboValue.READONLY, false);
			setFieldFlag("SPECVALUE", MboValue.READONLY, true);
		}
	}
}
