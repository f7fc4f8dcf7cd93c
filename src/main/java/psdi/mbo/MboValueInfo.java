package psdi.mbo;

import psdi.util.MaxType;

/** An attribute's definition: name, MaxType code, scale, flags, field class and value list. */
public class MboValueInfo implements Cloneable
{
    private final String name;
    int type;
    int scale = -1;
    boolean persistent = true;
    boolean required;
    boolean key;
    String fieldClass;
    String domainId;

    public MboValueInfo(String attrName)
    {
        name = attrName.toUpperCase();
    }

    public String getName()
    {
        return name;
    }

    public void setPersistent(boolean b)
    {
        persistent = b;
    }

    /** Takes the type, scale, required flag, field class and value list of another attribute of msi. */
    public void setAttrProperty(String fromAttr, MboSetInfo msi)
    {
        MboValueInfo from = msi.getMboValueInfo(fromAttr);
        type = from.type;
        scale = from.scale;
        required = from.required;
        fieldClass = from.fieldClass;
        domainId = from.domainId;
    }

    public void setType(String typeName)
    {
        type = MaxType.typeOf(typeName);
    }

    public int getTypeAsInt()
    {
        return type;
    }

    public int getScale()
    {
        return scale;
    }

    MboValueInfo copy()
    {
        try
        {
            return (MboValueInfo)clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
