/*
 * Runs a scheduled batch over the records of one set. The subclass names the set and its key
 * column, narrows the selection and processes each record. init caches the names and checks the
 * admin address and credentials, setting shutdown on failure. Each cronAction run lists the
 * matching keys, then opens a fresh set filtered to one key, processes it, saves and closes it,
 * and counts the failures. getEMailAddr gives subclasses a user's notification address, or the
 * admin address as fallback.
 */
package psdi.workflow;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import psdi.app.signature.SiteUserSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.security.SecurityServiceRemote;
import psdi.security.UserInfo;
import psdi.server.CronTask;
import psdi.server.MXServer;
import psdi.server.SimpleCronTask;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public abstract class WFCronTaskAdapter extends SimpleCronTask
    implements CronTask
{

    public WFCronTaskAdapter()
    {
        adminEMail = null;
    }

    /**
     * Must run before cronAction, because setName and keyName are read there and in
     * getProcessList. The user lookup here only checks the credentials; its result is dropped, and
     * a failure sets shutdown.
     */
    public void init()
    {
        setName = getSetName();
        keyName = getKeyName();
        getAdminEmail();
        getCronTaskUserInfo();
    }

    public void cronAction()
    {
        System.out.println("cronAction entered at " + new Date());
        // Authenticates afresh on every run, using the same properties that init checked.
        UserInfo userInfo = getCronTaskUserInfo();
        long startCronTime = (new Date()).getTime();
        long badRecords = 0L;
        String keys[] = getProcessList(userInfo);
        // Keys that cannot be read end the run; getProcessList has printed why.
        if(keys == null)
            return;
        for(int i = 0; i < keys.length; i++)
        {
            MboSetRemote mboSet = null;
            try
            {
                // A fresh set per key, closed after its record, so unsaved changes from a failed
                // record never reach the next save.
                mboSet = MXServer.getMXServer().getMboSet(setName, userInfo);
                // With exact matching, the query selects rows whose key equals keys[i].
                mboSet.setQbeExactMatch(true);
                mboSet.setQbe(keyName, keys[i]);
                processRecord(mboSet, userInfo);
                // Reached only if processRecord returns normally, so a failing record is never
                // saved.
                mboSet.save();
            }
            catch(Throwable thrown)
            {
                // Catches Throwable, so Errors as well as exceptions count as bad records and the
                // loop goes on to the next key.
                badRecords++;
                try
                {
                    // mboSet is still null here when getMboSet itself failed.
                    errorHandler(thrown, mboSet);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            finally
            {
                try
                {
                    if(mboSet != null)
                        mboSet.close();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        // Records Found counts every key listed, bad ones included, and the elapsed time covers
        // the key listing as well as processing.
        MXServer.out.println(3, "--------------------------------------------");
        MXServer.out.println(3, "Statistics (" + getName() + "): ");
        MXServer.out.println(3, "    Records Found: " + keys.length);
        MXServer.out.println(3, "    Bad Records:   " + badRecords);
        MXServer.out.println(3, "    Elapsed Time:  " + ((new Date()).getTime() - startCronTime) + "ms");
        MXServer.out.println(3, "--------------------------------------------");
    }

    private UserInfo getCronTaskUserInfo()
    {
        try
        {
            SecurityServiceRemote ss = (SecurityServiceRemote)MXServer.getMXServer().lookup("SECURITY");

            // Property names come from the lowercased task name: a task named WFTask reads
            // mxe.wftask.username and mxe.wftask.password.
            String user = MXServer.getMXServer().getConfig().getProperty("mxe." + getName().toLowerCase() + ".username");
            String pass = MXServer.getMXServer().getConfig().getProperty("mxe." + getName().toLowerCase() + ".password");
            // A missing or empty username falls back to the mxe.db.user and mxe.db.password
            // credentials.
            if(user == null || user.equals(""))
                return ss.authenticateUser(MXServer.getMXServer().getConfig().getProperty("mxe.db.user"), MXServer.getMXServer().getConfig().getProperty("mxe.db.password"), false);
            else
                return ss.authenticateUser(user, pass, false);
        }
        catch(Exception e)
        {
            System.out.println("Crontask workflow " + getName() + " initialization failed: " + e.getMessage());
            shutdown = true;
        }
        return null;
    }

    /**
     * Reads only the key column, in pages of 1000; null when they cannot be read. Paging stops on a
     * short page: 2500 rows take pages of 1000, 1000 and 500. An exact multiple costs one extra
     * empty request.
     */
    private String[] getProcessList(UserInfo userInfo)
    {
        try
        {
            MboSetRemote theSet = MXServer.getMXServer().getMboSet(setName, userInfo);
            // Called once per run, before paging, so only rows meeting the subclass's criteria are
            // listed.
            setSelectionCriteria(theSet);
            String columns[] = {
                keyName
            };
            Vector results = new Vector();
            int requestSize = 1000;
            int startIndex = 0;
            int rows;
            do
            {
                MboValueData vdarray[][] = theSet.getMboValueData(startIndex, requestSize, columns);
                rows = vdarray.length;
                for(int i = 0; i < rows; i++)
                    results.add(vdarray[i][0].getData());

                // startIndex moves by the rows actually returned, so the next request begins after
                // the last key read.
                startIndex += rows;
            } while(rows == requestSize);
            theSet.reset();
            theSet.close();
            int theSize = results.size();
            String keys[] = new String[theSize];
            Enumeration elements = results.elements();
            for(int i = 0; elements.hasMoreElements(); i++)
                keys[i] = (String)elements.nextElement();

            return keys;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Name of the set used both for the key listing and for each per-key set.
     */
    abstract String getSetName();

    abstract String getKeyName();

    /**
     * May add criteria to the listing set only; the per-key sets are filtered solely by key.
     */
    abstract void setSelectionCriteria(MboSetRemote mboset)
        throws MXException, RemoteException;

    /**
     * Receives a set filtered to one key; cronAction saves it afterwards and closes it even on
     * failure.
     */
    abstract void processRecord(MboSetRemote mboset, UserInfo userinfo)
        throws MXException, RemoteException;

    /**
     * Gets any throwable from one key's processing, with a set that may be null; cronAction prints
     * whatever this method throws.
     */
    abstract void errorHandler(Throwable throwable, MboSetRemote mboset);

    /**
     * A missing property or a RemoteException prints the property name and sets shutdown.
     */
    private void getAdminEmail()
    {
        String label = "mxe.workflow.admin";
        try
        {
            adminEMail = MXServer.getMXServer().getConfig().getProperty(label);
            if(adminEMail == null)
            {
                System.out.println("Missing EmailNotification property: " + label);
                shutdown = true;
            }
        }
        catch(RemoteException e)
        {
            System.out.println("Missing EmailNotification property: " + label);
            shutdown = true;
        }
    }

    /**
     * Looks up the site user by exact username and returns the pagepin of that user's current-site
     * labor record. An unknown user, an empty pagepin or any exception returns adminEMail instead.
     */
    String getEMailAddr(String userName)
    {
        MboSetRemote users = null;
        try
        {
            users = MXServer.getMXServer().getMboSet("siteuser", getCronTaskUserInfo());
            users.setQbeExactMatch(true);
            users.setQbe("username", userName);
            if(users.isEmpty())
                throw new MXApplicationException("workflow", "NoUser");
            SiteUserSetRemote suset = (SiteUserSetRemote)users;
            String addr = suset.getCurrentSiteLaborForUserName(userName).getString("pagepin");
            if(addr.equals(""))
                addr = adminEMail;
            return addr;
        }
        catch(Exception e)
        {
            return adminEMail;
        }
        finally
        {
            try
            {
                // Close errors are swallowed, so they never replace the address already being
                // returned.
                if(users != null)
                    users.close();
            }
            catch(Exception e) { }
        }
    }

    /**
     * Set once by init and read on every run.
     */
    private String setName;
    private String keyName;
    /**
     * Read from mxe.workflow.admin by init; null if that property is missing.
     */
    String adminEMail;
}
