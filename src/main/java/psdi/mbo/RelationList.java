/*
 * Keeps relationships under the upper-case key PARENT.NAME, so get matches either argument in any
 * case.
 */
package psdi.mbo;

import java.util.HashMap;
import java.util.Map;

/** The registered relationships, by parent object and name. */
public class RelationList
{
    private final Map<String, RelationInfo> relations = new HashMap<>();

    public void addRelation(RelationInfo ri)
    {
        // A second relation with the same parent and name replaces the first.
        relations.put(ri.parent + "." + ri.name, ri);
    }

    RelationInfo get(String parent, String name)
    {
        return relations.get(parent.toUpperCase() + "." + name.toUpperCase());
    }
}
