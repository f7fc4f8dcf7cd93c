package psdi.server;

/** Base of cron tasks. The runner names the task, calls init once, and never runs it while shutdown is set. */
public class SimpleCronTask implements CronTask
{
    protected boolean shutdown;
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void init()
    {
    }

    public void cronAction()
    {
    }
}
