package psdi.server;

/** A task the server's cron runner starts from the settings and runs at its interval. */
public interface CronTask
{
    void init();

    void cronAction();

    String getName();
}
