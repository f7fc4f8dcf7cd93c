/*
 * Maintains an item's specification attribute records. A new record takes its item number and
 * class from an owning item or item spec and gets default flags, change stamps and a section;
 * addDetailInfor fills one from an item and a class specification record. When an existing,
 * not-deleted record of a rotating item is saved, its value is copied into the matching
 * specification records of equipment and locations from the ROTATINGEQUIPMENTSPEC and
 * ROTATINGLOCATIONSPEC sets that carry the same item number and have not changed that value
 * themselves. The item spec set caches each equipment or location touched during that save. Copies
 * of a record skip the item number and change stamps.
 */
package psdi.app.item;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.app.assetcatalog.SpecificationMbo;
import psdi.app.equipment.EquipmentSpecSetRemote;
import psdi.app.location.LocationSpecSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class ItemSpec extends SpecificationMbo implements ItemSpecRemote {
    /**
     * Attribute names left out when a record is copied; filled on first use by
     * loadSkipFieldCopyHashSet, called from skipCopyField.
     */
    private static HashSet skipFieldCopy = new HashSet();
    /**
     * Set only after the names are added; because it is volatile, a thread that reads true also
     * sees the filled set.
     */
    private static volatile boolean isHashSetLoaded = false;

    public ItemSpec(MboSet ms) throws MXException, RemoteException {
        super(ms);
    }

    public void add() throws MXException, RemoteException {
        MboRemote owner;
        // Key fields are copied only when the owner is an item or another item spec; with any
        // other owner, or none, they stay unset here.
        if (((owner = this.getOwner()) != null) && ((owner instanceof Item) || (owner instanceof ItemSpec))) {
            this.setValue("itemnum", owner.getString("itemnum"), NOACCESSCHECK);
            this.setValue("classstructureid", owner.getString("classstructureid"), NOACCESSCHECK);
        }

        this.setValue("ALLEQSPECUSEVALUE", true, 11L);
        this.setValue("ALLLOCSPECUSEVALUE", true, 11L);
        this.setValue("CHANGEDATE", ((AppService) this.getMboServer()).getMXServer().getDate(), 11L);
        this.setValue("CHANGEBY", this.getUserInfo().getUserName(), 11L);
        // Any failure while setting the section is swallowed, so adding the record still
        // completes.
        try {
            this.setValue("PLUSTSECTION", "OTHER", 11L);
        } catch (Throwable _t) {
        }
    }

    /**
     * Throws notAnItemRecord before changing anything if itemMbo is not an item. The rotating flag
     * and item number come from the item and everything else from specMbo. ITEMSEQUENCE becomes
     * DISPLAYSEQUENCE, and CS01 to CS05 map onto IS01 to IS05.
     */
    public void addDetailInfor(MboRemote itemMbo, MboRemote specMbo) throws MXException, RemoteException {
        if (!(itemMbo instanceof ItemRemote)) {
            throw new MXApplicationException("item", "notAnItemRecord");
        }
        this.setValue("rotating", itemMbo.getBoolean("rotating"), 11L);
        this.setValue("itemnum", itemMbo.getString("itemnum"), 11L);
        this.setValue("measureunitid", specMbo.getString("measureunitid"), 11L);
        this.setValue("assetattrid", specMbo.getString("assetattrid"), 11L);
        this.setValue("classstructureid", specMbo.getString("classstructureid"), 11L);
        this.setValue("DISPLAYSEQUENCE", specMbo.getDouble("ITEMSEQUENCE"), 11L);
        this.setValue("IS01", specMbo.getString("CS01"), NOACCESSCHECK);
        this.setValue("IS02", specMbo.getString("CS02"), NOACCESSCHECK);
        this.setValue("IS03", specMbo.getString("CS03"), NOACCESSCHECK);
        this.setValue("IS04", specMbo.getString("CS04"), NOACCESSCHECK);
        this.setValue("IS05", specMbo.getString("CS05"), NOACCESSCHECK);
    }

    /**
     * Does nothing here; updateRotatingSpecs calls it on equipment and location spec records right
     * after copying a value into them.
     */
    public void setCopyValueChanged(boolean changed) throws MXException, RemoteException {
    }

    /**
     * Returns the first CLASSSPEC record only when its USEINITEMDESC flag is set, otherwise null;
     * an empty set also gives null. updateRotatingSpecs treats a non-null result as the condition
     * for touching the description.
     */
    public MboRemote canGenerateDesc() throws MXException, RemoteException {
        MboSetRemote msr = this.getMboSet("CLASSSPEC");
        return !msr.isEmpty() && msr.getMbo(0).getBoolean("USEINITEMDESC") ? msr.getMbo(0) : null;
    }

    /**
     * Uses the owner when it is an item; otherwise looks up the item with this record's itemnum in
     * the shared ITEM set and returns its first record.
     */
    private Item getSharedItem() throws MXException, RemoteException {
        MboRemote owner = this.getOwner();
        if (owner instanceof ItemRemote) {
            return (Item) owner;
        }
        SqlFormat sqf = new SqlFormat(this, "itemnum=:itemnum");
        return (Item) ((MboSet) this.getThisMboSet()).getSharedMboSet("ITEM", sqf.format()).getMbo(0);
    }

    public void appendDescription(String str) throws MXException, RemoteException {
        this.getSharedItem().appendDescription(str);
    }

    /**
     * The type of msr picks the relation names and the key column; for any other set type they
     * stay empty strings. Every branch advances curEqOrLoc, so the loop ends once getMbo returns
     * null past the last record.
     */
    private void updateRotatingSpecs(MboSetRemote msr) throws MXException, RemoteException {
        SpecificationMbo origspec = null;
        String eqOrLocRelation = "";
        String specRelation = "";
        String keyName = "";
        if (msr instanceof EquipmentSpecSetRemote) {
            eqOrLocRelation = "EQUIPMENT";
            specRelation = "EQUIPMENTSPECCLASS";
            keyName = "eqnum";
        } else if (msr instanceof LocationSpecSetRemote) {
            eqOrLocRelation = "LOCATIONS";
            specRelation = "LOCATIONSPECCLASS";
            keyName = "location";
        }

        SpecificationMbo spec = null;
        String itemnum = this.getString("itemnum");
        ItemSpecSet thisSet = (ItemSpecSet) this.getThisMboSet();
        MboRemote eqOrLoc = null;
        int curEqOrLoc = 0;
        while ((spec = (SpecificationMbo) msr.getMbo(curEqOrLoc)) != null) {
            // The cache key is the key column name joined to its value, e.g. eqnum and 1001 give
            // eqnum1001. A record already cached is reused instead of being fetched again through
            // the relation.
            eqOrLoc = thisSet.getAlreadyUpdatedEqOrLoc(keyName + spec.getString(keyName));
            if (eqOrLoc == null) {
                eqOrLoc = spec.getMboSet(eqOrLocRelation).getMbo(0);
            }

            if (eqOrLoc == null) {
                ++curEqOrLoc;
            } else {
                String eqorlocitemnum = eqOrLoc.getString("itemnum");
                // Only equipment or locations built from this same item are updated; a null or
                // empty item number never matches.
                if (eqorlocitemnum != null && !eqorlocitemnum.equals("") && eqorlocitemnum.equals(itemnum)) {
                    // A spec whose value was changed on the equipment or location itself keeps
                    // that value.
                    if (spec.getBoolean("ITEMSPECVALCHANGED")) {
                        ++curEqOrLoc;
                    } else {
                        MboSetRemote specSet = eqOrLoc.getMboSet(specRelation);
                        specSet.setOrderBy("displaysequence asc");
                        origspec = null;
                        int curSpec = 0;
                        // curSpec is advanced before the comparison, so break leaves origspec on
                        // the matched record; with no match the loop ends with origspec null.
                        while ((origspec = (SpecificationMbo) specSet.getMbo(curSpec)) != null) {
                            ++curSpec;
                            if (origspec.getString("assetattrid").equals(spec.getString("assetattrid"))) {
                                // Only ALN and NUMERIC types receive a value; a match of any other
                                // type still ends the search, with nothing copied.
                                if (origspec.getDataType().equals("ALN")) {
                                    origspec.setValue("alnvalue", this.getString("alnvalue"), NOACCESSCHECK);
                                    origspec.setCopyValueChanged(false);
                                } else if (origspec.getDataType().equals("NUMERIC")) {
                                    origspec.setValue("numvalue", this.getDouble("numvalue"), NOACCESSCHECK);
                                    origspec.setCopyValueChanged(false);
                                }
                                break;
                            }
                        }

                        // The description is reassigned its own value only when a spec value was
                        // modified and the class spec allows item descriptions. The record is then
                        // cached so later specs in this save reuse it.
                        if (origspec != null && (origspec.getMboValue("alnvalue").isModified() || origspec.getMboValue("numvalue").isModified()) && origspec.canGenerateDesc() != null) {
                            eqOrLoc.setValue("description", eqOrLoc.getString("description"), NOACCESSCHECK);
                            thisSet.addToUpdatedRotatingEqsOrLocs(keyName + eqOrLoc.getString(keyName), eqOrLoc);
                        }

                        ++curEqOrLoc;
                    }
                } else {
                    ++curEqOrLoc;
                }
            }
        }

    }

    /**
     * Deletion is allowed only under an ITEM or CLASSSPEC owner; a null owner also throws
     * noDeleteItemSpec.
     */
    public void canDelete() throws MXException, RemoteException {
        MboRemote mbor = this.getOwner();
        if (mbor == null || !mbor.getName().equals("ITEM") && !mbor.getName().equals("CLASSSPEC")) {
            throw new MXApplicationException("item", "noDeleteItemSpec");
        }
    }

    public void save() throws MXException, RemoteException {
        // Values are pushed out only for existing records that are being kept; new or deleted
        // records go straight to the normal save.
        if (!this.toBeAdded() && !this.toBeDeleted()) {
            if (this.getBoolean("rotating")) {
                this.updateRotatingSpecs(this.getMboSet("ROTATINGEQUIPMENTSPEC"));
                this.updateRotatingSpecs(this.getMboSet("ROTATINGLOCATIONSPEC"));
            }
            super.save();
        } else {
            super.save();
        }
    }

    /**
     * Only fixed names are added, so if two threads both see the flag false and both load, the set
     * ends up the same.
     */
    private static synchronized void loadSkipFieldCopyHashSet() throws MXException, RemoteException {
        skipFieldCopy.add("ITEMNUM");
        skipFieldCopy.add("CHANGEDATE");
        skipFieldCopy.add("CHANGEBY");
        isHashSetLoaded = true;
    }

    /**
     * The lookup is case-sensitive against the upper-case entries.
     */
    protected boolean skipCopyField(MboValueInfo mviAttr) throws RemoteException, MXException {
        if (!isHashSetLoaded) {
            loadSkipFieldCopyHashSet();
        }

        return skipFieldCopy.contains(mviAttr.getName());
    }
}
