package psdi.mbo;

/** A relationship: its name, parent and child objects, and a where clause whose :attr binds the parent's value. */
public class RelationInfo
{
    final String name;
    final String parent;
    final String child;
    final String where;

    public RelationInfo(String name, String parentObject, String childObject, String where)
    {
        this.name = name.toUpperCase();
        this.parent = parentObject.toUpperCase();
        this.child = childObject.toUpperCase();
        this.where = where;
    }
}
