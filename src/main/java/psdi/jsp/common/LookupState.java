package psdi.jsp.common;

import psdi.jsp.beans.MboSetBean;

/** What the calling page asks a lookup for: which bean's attribute, and in which mode (DEFAULT, QUERY or VALUE). */
public class LookupState
{
    private final MboSetBean bean;
    private final String attribute;
    private final String mode;

    public LookupState(MboSetBean bean, String attribute, String mode)
    {
        this.bean = bean;
        this.attribute = attribute;
        this.mode = mode;
    }

    public MboSetBean getMboSetBean()
    {
        return bean;
    }

    public boolean isDefaultLookup()
    {
        return "DEFAULT".equalsIgnoreCase(mode);
    }

    public boolean isQueryLookup()
    {
        return "QUERY".equalsIgnoreCase(mode);
    }

    public String getMboAttribute()
    {
        return attribute;
    }
}
