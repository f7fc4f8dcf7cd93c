package psdi.util;

/**
 * A checked error named by a message group and key; its message is the text the resolver finds for
 * them, filled with the parameters.
 */
public class MXException extends Exception
{
    private final String group;
    private final String key;
    private final Object[] params;

    protected MXException(String group, String key, Object[] params)
    {
        this.group = group;
        this.key = key;
        this.params = params;
    }

    public String getMessage()
    {
        MXMessage message = Resolver.getResolver().getMessage(group, key);
        return message == null ? group + "#" + key : message.getMessage(params);
    }
}
