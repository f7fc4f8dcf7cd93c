/*
 * Runs MXServer's main in a separate JVM. The settings file is written from the test settings, and
 * the process's output and error streams go to temporary files. One test gives a good password and
 * a cron task, then polls the output until the task's line appears. The other gives a wrong
 * password and expects a failing exit with the connection error.
 */
package psdi.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.util.Version;

/** MXServer's main, run as its own program. */
class ServerStartTest
{
    /** A cron task that prints its name at each run. */
    public static class Tick extends SimpleCronTask
    {
        /**
         * Prints to standard output, where the parent test finds "tick" followed by the task's
         * name in the captured file.
         */
        public void cronAction()
        {
            System.out.println("tick " + getName());
        }
    }

    private static File out;
    private static File err;

    private static Process start(String password, String cronTasks) throws Exception
    {
        Properties p = TestServer.settings();
        p.setProperty("mxe.db.password", password);
        p.setProperty("mxe.crontasks", cronTasks);
        File settings = File.createTempFile("mxserver", ".properties");
        try(FileOutputStream o = new FileOutputStream(settings))
        {
            p.store(o, null);
        }
        // Kept in static fields so each test reads the files of the process it just started.
        out = File.createTempFile("server", ".out");
        err = File.createTempFile("server", ".err");
        // The child runs on this JVM's java and classpath, so it can load Tick as well.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "psdi.server.MXServer", settings.getPath()).redirectOutput(out).redirectError(err).start();
    }

    @Test
    void startsTheCronTasksPrintsTheVersionAndKeepsRunning() throws Exception
    {
        // The test expects the name written before the class name to come back from getName, so
        // the printed line reads "tick Tick".
        Process server = start("psdi", "Tick:" + Tick.class.getName() + ":1");
        try
        {
            String text = "";
            // Polls for up to about thirty seconds (300 × 100 ms).
            for(int i = 0; i < 300 && !text.contains("tick Tick"); i++)
            {
                Thread.sleep(100);
                text = Files.readString(out.toPath());
            }
            // The error stream is added to the failure message, so a failed start shows its cause.
            assertTrue(text.contains(Version.getString()), text + Files.readString(err.toPath()));
            assertTrue(text.contains("tick Tick"), text);
            assertTrue(server.isAlive());
        }
        finally
        {
            // The server keeps running on its own, so it is stopped in finally even when an
            // assertion fails.
            server.destroy();
        }
    }

    @Test
    void aWrongPasswordShowsTheConnectionErrorAndFails() throws Exception
    {
        Process server = start("wrong", "");
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        assertNotEquals(0, server.exitValue());
        String text = Files.readString(err.toPath());
        assertTrue(text.contains("Couldn't connect to JDBC source"), text);
        // Apart from the connecting line, nothing may reach standard output.
        assertEquals("", Files.readString(out.toPath()).replaceAll("Connecting to database at: .*\\R", ""));
    }
}
