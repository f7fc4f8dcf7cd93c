package psdi.util;

import java.io.PrintStream;

/**
 * Server log. Lines with a level print when the level is at most the logger's; level 5 and above
 * are detail (each pooled connection, for example) and stay quiet at the default level 3.
 */
public class MXLogger
{
    private final PrintStream stream;
    private final int level;

    public MXLogger(PrintStream stream, int level)
    {
        this.stream = stream;
        this.level = level;
    }

    public void println(String msg)
    {
        stream.println(msg);
    }

    public void println(int msgLevel, String msg)
    {
        if(msgLevel <= level)
            stream.println(msg);
    }

    public void println(String topic, String msg)
    {
        stream.println("[" + topic + "] " + msg);
    }
}
