/*
 * Boots and holds the single server instance. start reads a properties file, configures DBManager,
 * and fails unless a database connection opens. It then builds the data dictionary from the system
 * connection, creates one service per dictionary entry by reflection, and gives each service the
 * relation list only after all of them exist. The instance is published to getMXServer before the
 * cron tasks start, and a shutdown hook destroys the pool. After that, requests go through lookup,
 * which maps an upper-cased name to a service, and getMboSet, which asks the dictionary which
 * service owns an object.
 */
package psdi.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import psdi.mbo.DataDictionary;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXLogger;
import psdi.util.Version;

/**
 * The server: reads the settings, opens the connection pool, loads the data dictionary, creates
 * the services, starts the cron tasks, and serves sets by object name.
 */
public class MXServer
{
    /**
     * Shared loggers at level 3: numbered lines above level 3 are dropped, while unnumbered lines
     * always print.
     */
    public static MXLogger out = new MXLogger(System.out, 3);
    public static MXLogger err = new MXLogger(System.err, 3);

    /**
     * Set only at the end of a successful start; until then getMXServer starts the server on
     * demand.
     */
    private static MXServer server;
    /**
     * Created when the class loads, so it can be used before, and without, a started server.
     */
    private static final BulletinBoard bulletinBoard = new BulletinBoard();

    private final Properties config;
    private final DBManager dbManager = new DBManager();
    /**
     * Keyed by the dictionary's service names, in the dictionary's order; lookup upper-cases its
     * argument, so only upper-case keys can be found.
     */
    private final Map<String, AppService> services = new LinkedHashMap<>();
    private DataDictionary dd;
    private ScheduledExecutorService cron;

    private MXServer(Properties config)
    {
        this.config = config;
    }

    /** Starts the server from the settings file named by the first argument (default mxserver.properties) and runs until stopped. */
    public static void main(String[] args) throws InterruptedException
    {
        try
        {
            start(args.length > 0 ? args[0] : "mxserver.properties");
        }
        catch(Exception e)
        {
            // Any start failure ends the process with status 1, so the lines below run only after
            // a successful start.
            err.println("Server start failed: " + e.getMessage());
            System.exit(1);
        }
        out.println(Version.productName + " " + Version.getString());
        // The thread waits on itself and never ends; the cron thread is a daemon and would not
        // keep the process alive by itself.
        Thread.currentThread().join();
    }

    /** The running server; the first call starts it from the file named by the mxe.properties system property (default mxserver.properties). */
    public static synchronized MXServer getMXServer() throws RemoteException
    {
        // This method and start both lock the class, so concurrent first callers start the server
        // once; a start that fails early leaves server null, and a later call tries again.
        if(server == null)
            try
            {
                start(System.getProperty("mxe.properties", "mxserver.properties"));
            }
            catch(Exception e)
            {
                throw new RemoteException("Server start failed: " + e.getMessage(), e);
            }
        return server;
    }

    private static synchronized void start(String settings) throws Exception
    {
        Properties config = new Properties();
        try(InputStream in = new FileInputStream(settings))
        {
            config.load(in);
        }
        MXServer s = new MXServer(config);
        s.dbManager.configure(config);
        // When init returns false, the start stops here, before the dictionary or any service
        // exists.
        if(!s.dbManager.init())
            throw new IOException("no database connection");
        s.dd = new DataDictionary(s.dbManager.getSystemConnection(), s.dbManager.getSchemaOwner());
        for(Map.Entry<String, String> e : s.dd.getServices().entrySet())
        {
            // Each service class needs a public constructor taking MXServer; it receives the
            // instance being built, which getMXServer does not return yet.
            AppService service = (AppService)Class.forName(e.getValue()).getConstructor(MXServer.class).newInstance(s);
            service.name = e.getKey();
            s.services.put(e.getKey(), service);
        }
        // A second pass, so every service already exists when any of them receives the relation
        // list.
        for(AppService service : s.services.values())
            service.createRelationList(s.dd.getRelationList());
        // Published before the cron tasks start, so their runs can reach the server through
        // getMXServer.
        server = s;
        Runtime.getRuntime().addShutdownHook(new Thread(s.dbManager::destroy));
        s.startCronTasks();
    }

    /** Starts each task of mxe.crontasks ("name:class:seconds, ...") that init leaves running. */
    private void startCronTasks() throws ReflectiveOperationException
    {
        // One daemon thread runs every task, so runs never overlap and a slow run delays the
        // others.
        cron = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "cron");
            t.setDaemon(true);
            return t;
        });
        for(String entry : config.getProperty("mxe.crontasks", "").split(","))
        {
            if(entry.trim().equals(""))
                continue;
            // Each entry is name:class:seconds, such as "purge:pkg.PurgeTask:300"; the class must
            // extend SimpleCronTask and have a public no-argument constructor.
            String[] part = entry.trim().split(":");
            SimpleCronTask task = (SimpleCronTask)Class.forName(part[1].trim()).getConstructor().newInstance();
            task.setName(part[0].trim());
            task.init();
            // A task that sets shutdown during init is reported and never scheduled.
            if(task.shutdown)
            {
                err.println("Cron task " + task.getName() + " is shut down");
                continue;
            }
            // The same number is both the first delay and the gap from the end of one run to the
            // start of the next: with 300, the first run starts five minutes after start-up, and a
            // run lasting one minute puts the next start six minutes after it began.
            long seconds = Long.parseLong(part[2].trim());
            cron.scheduleWithFixedDelay(() -> {
                // shutdown is checked on every tick, so a task that sets it later stops acting
                // while its schedule keeps firing.
                if(!task.shutdown)
                    try
                    {
                        task.cronAction();
                    }
                    catch(Throwable t)
                    {
                        err.println("Cron task " + task.getName() + " failed: " + t);
                    }
            }, seconds, seconds, TimeUnit.SECONDS);
            out.println("Cron task " + task.getName() + " started");
        }
    }

    public static BulletinBoard getBulletinBoard()
    {
        return bulletinBoard;
    }

    public Properties getConfig() throws RemoteException
    {
        return config;
    }

    public DBManager getDBManager()
    {
        return dbManager;
    }

    public Object lookup(String serviceName) throws MXException, RemoteException
    {
        // For example, "site" finds the service stored as SITE; an unknown name raises the
        // noservice message with the name as given.
        AppService service = services.get(serviceName.toUpperCase());
        if(service == null)
            throw new MXApplicationException("system", "noservice", new Object[] {serviceName});
        return service;
    }

    /** A new set of the object, of its own set class, served by the object's service. */
    public MboSetRemote getMboSet(String objectName, UserInfo ui) throws MXException, RemoteException
    {
        // The dictionary decides which service owns the object, and that service creates the set
        // for the user.
        return ((AppService)lookup(dd.getMboSetInfo(objectName).getServiceName())).getMboSet(objectName, ui);
    }

    public Date getDate() throws RemoteException
    {
        return new Date();
    }

    public DataDictionary getMaximoDD()
    {
        return dd;
    }
}
