package psdi.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Resolves message group and key to text, from psdi/util/messages.properties ("group.key=text"). */
public class Resolver
{
    private static Resolver resolver;
    private final Properties texts = new Properties();

    private Resolver()
    {
        try(InputStream in = Resolver.class.getResourceAsStream("messages.properties"))
        {
            texts.load(in);
        }
        catch(IOException e)
        {
            throw new IllegalStateException("message file unreadable", e);
        }
    }

    public static synchronized Resolver getResolver()
    {
        if(resolver == null)
            resolver = new Resolver();
        return resolver;
    }

    /** Returns null when the group and key name no message. */
    public MXMessage getMessage(String group, String key)
    {
        String text = texts.getProperty(group + "." + key);
        return text == null ? null : new MXMessage(text);
    }
}
