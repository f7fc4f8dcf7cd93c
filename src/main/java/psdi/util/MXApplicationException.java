/*
 * An MXException for application messages; without parameters, the resolved text is shown
 * unfilled.
 */
package psdi.util;

public class MXApplicationException extends MXException
{
    public MXApplicationException(String group, String key)
    {
        super(group, key, null);
    }

    public MXApplicationException(String group, String key, Object[] params)
    {
        super(group, key, params);
    }
}
