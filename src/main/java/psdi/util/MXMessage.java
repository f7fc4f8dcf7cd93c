/*
 * Holds one message text; parameters are filled by MessageFormat, and null parameters return the
 * stored text untouched, braces included.
 */
package psdi.util;

import java.text.MessageFormat;

/** One message text; {0}, {1}, ... are filled from the parameters. */
public class MXMessage
{
    private final String text;

    MXMessage(String text)
    {
        this.text = text;
    }

    public String getMessage()
    {
        return text;
    }

    public String getMessage(Object[] params)
    {
        return params == null ? text : MessageFormat.format(text, params);
    }
}
