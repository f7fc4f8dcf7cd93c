/*
 * Holds one object's definition and its attribute definitions, keyed by upper-case name in
 * insertion order. Lookups upper-case their argument, so they ignore case. copy gives a separate
 * definition with each attribute cloned.
 */
package psdi.mbo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** An object's definition: set class, service, whether a table holds it, and its attributes. */
public class MboSetInfo
{
    final String name;
    final String setClass;
    final String serviceName;
    final boolean persistent;
    private final Map<String, MboValueInfo> attrs = new LinkedHashMap<>();

    MboSetInfo(String name, String setClass, String serviceName, boolean persistent)
    {
        this.name = name.toUpperCase();
        this.setClass = setClass;
        this.serviceName = serviceName;
        this.persistent = persistent;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    /** Null when the object has no such attribute. */
    public MboValueInfo getMboValueInfo(String attr)
    {
        return attrs.get(attr.toUpperCase());
    }

    public void addMboValueInfo(MboValueInfo mvi)
    {
        // The key is the name MboValueInfo already upper-cased; a repeated name replaces the
        // earlier definition but keeps its first place in the order.
        attrs.put(mvi.getName(), mvi);
    }

    Collection<MboValueInfo> getAttributes()
    {
        // A live view of the map, so attributes added later show up in it.
        return attrs.values();
    }

    MboSetInfo copy()
    {
        MboSetInfo c = new MboSetInfo(name, setClass, serviceName, persistent);
        for(MboValueInfo mvi : attrs.values())
            c.addMboValueInfo(mvi.copy());
        return c;
    }
}
