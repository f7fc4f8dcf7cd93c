package psdi.app.inventory;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import psdi.app.mr.MRRemote;
import psdi.app.po.PORemote;
import psdi.app.pr.PRRemote;
import psdi.app.pr.PRSetRemote;
import psdi.mbo.DBShortcut;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.Resolver;
import psdi.workflow.WorkFlowServiceRemote;

public class ReorderSet extends MboSet implements ReorderSetRemote 
{

	//instance variables
	private String userName;
	private String mutexKey;
	public String mutexType;
	public String mutexSite;
	public String mutexOrg;
    private boolean viewOnly;
	public MRRemote mrPassedIn = null;
	private Hashtable usedBlanketAgreementFunds = null;
	private Date lockDate;	
	private NextItemRetriever nextItemRetriever = null;
	public Vector warnings = null;


	private ReorderSetRemote reorderResultSet = null;

	//first and last PR/PO numbers for the reorder result
	private String startPRNum = null;
	private String startPONum = null;
	private String endPRNum = null;
	private String endPONum = null;
	//temporary storage
	private String startPONumTemp = null;
	private String endPONumTemp = null;
	
	private int totalNum = 0; 

	private String fixedWhere = null;

	//static variables
    private static int PRAPPR = 1;
    private static int POWAPPR = 2;
    private static int POAPPR = 3;

	private int lastStepInt = 0;
	private int lastStepExt = 0;

    private boolean PRInWorkflow = false;
    private boolean POInWorkflow = false;
    private boolean checked = false;
    private boolean useAgreement = true;
    
    public ReorderSet(MboServerInterface ms) throws MXException, RemoteException 
    {
        super(ms);
        usedBlanketAgreementFunds = new Hashtable();
		warnings = new Vector();
		mutexType = null;
		mutexKey = null;
    }

    public String getName()
    {
        return "REORDERPAD";
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException 
    {
        return new Reorder(ms);
    }    

    /**
     * Add one new attribute to the Mboset information.
     * The attribute 'reorderQtyInIssueUnit' takes the
     * properties of REORDERQTY, is not persistent and
     * is only used internally by the reordering process.
     */
    public void initDataDictionary()
    {
        //call super first
        super.initDataDictionary();

		//add the new attribute reorderQtyInIssueUnit
		//for an internal usage
        MboSetInfo msi = getMboSetInfo();
		// This attribute is not persistent and takes REORDERQTY's properties, so it holds a
		// quantity in issue units without a database column.
		MboValueInfo mvi = new MboValueInfo("reorderQtyInIssueUnit");
		mvi.setPersistent(false);
		mvi.setAttrProperty("REORDERQTY", msi);
		msi.addMboValueInfo(mvi);
    }

	/*
	 * Does nothing.
	 */
	public void processQuantity(int rounding, boolean ok2Between) throws MXException, RemoteException
	{
	}

  /**
   * When use cancels out of reorder, we must do the clean-up.
   * 1. If viewOnly, just close the set.
   * 2. see if mutexType is null.  If mutextType is null, 
   *    it means the mutex lock is not acquired.
   * 3. If MR, deleteAll reorder pad and save, then call changeState
   *    on the Reorder service to unlock
   */
	public void cancelReorder() throws MXException, RemoteException
	{
        //see if viewOnly is true
        //if it is, return
        if(viewOnly)
        {
            close();
            return;
        }

		if (mutexType == null)
			return;
		
		if(mutexType.equalsIgnoreCase("MR"))
		{
			// For an MR, the pad rows are deleted and saved before the lock is released.
			if(!isEmpty())
				deleteAll(MboValue.NOACCESSCHECK);
			save();
		}

		// The combined STOREROOMDIRECTORDER type holds two locks: a storeroom lock by key and a
		// direct order lock by site and org. Both are released.
		if( !mutexType.equalsIgnoreCase("STOREROOMDIRECTORDER"))
			((ReorderServiceRemote)getMboServer()).changeState(getUserInfo(), 2, mutexType, mutexKey, mutexSite, mutexOrg);
		else if (mutexType.equalsIgnoreCase("STOREROOMDIRECTORDER"))
		{
			((ReorderServiceRemote)getMboServer()).changeState(getUserInfo(), 2, "STOREROOM", mutexKey, mutexSite, mutexOrg);
			((ReorderServiceRemote)getMboServer()).changeState(getUserInfo(), 2, "DIRECTORDER", mutexSite, mutexOrg);
		}
			
    }

    /**
     * Decides vendor and cost for each item in the reorder pad,
     * then resets the set, sorted by agreement and vendor if
     * tryAgreement is true.
     */
    public ReorderSetRemote decideVendorAndCost(boolean tryAgreement, boolean useNextLowestPrice, int rounding) 
				throws MXException, RemoteException
	{
		MXServer.out.println("reorder", "ReorderSet::decideVendorAndCost()");

        //If viewOnly is true, which means dialog is not
  	    //locked for this user, return a message and the
		//function won't execute
        if (viewOnly)
			throw new MXApplicationException("reorder", "reorderdisabled");
			
		MboSetRemote tmpReorderSet = null;
        try
        {
			//loop through all reorder items in the pad
			while(true)
			{
				ReorderRemote mbo = null;
				// Rows are always taken from the front and removed, so the loop ends when the set
				// is empty. The reset then reloads the pad, sorted by group when agreements are
				// tried.
				mbo = (ReorderRemote)getMbo(0);
				if (mbo == null)
				{
					if (tryAgreement == true)
					{
						if (mrPassedIn != null)
							setOrderBy("agreementponum, vendor, shipto, currencycode");
						else
							setOrderBy("agreementponum, vendor, shipto");
					}
					reset();
					return this;
				}
				
				remove(mbo);				

				MXServer.out.println("reorder", "ReorderSet::decideVendorAndCost(): " + mbo.toExtString());

				try
				{
					//do not process market place items
					//an item is a marketplace item if mktplcitem is YES
					if (mbo.isNull("mktplcitem") == false && mbo.getBoolean("mktplcitem") == true)
						continue;
					
					//the decision is made on the item fetched
					//through a separate set with its own where clause

					//initialize tmpReorderSet only if it is null
					if (tmpReorderSet == null)
					{
						tmpReorderSet = MXServer.getMXServer().getMboSet("REORDERPAD", getUserInfo());
						//pass on key and userName and mrPassedIn
						passOnProperties((ReorderSet)tmpReorderSet);
					}
					else
						tmpReorderSet.reset();
					
					buildWhere(tmpReorderSet, mbo);
	
					// From here on, mbo is the row read through tmpReorderSet, and its changes are
					// saved by tmpReorderSet.save() at the end of the loop.
					mbo = (ReorderRemote)tmpReorderSet.getMbo(0);

					tmpReorderSet.close();
					//decide vendor and price only if there is something to order
					if (mbo.getDouble("reorderqty") <= 0)
						;
					else if(mbo.isNull("itemnum"))
						mbo.processVendorAndCost(false, rounding);
					else if (mutexType.equalsIgnoreCase("MR") && !mbo.isNull("vendor"))
						mbo.processVendorAndCost(false, rounding);
					else if(mutexType.endsWith("DIRECTORDER"))
						mbo.processVendorAndCost(useNextLowestPrice, rounding, true);
					else
						mbo.processVendorAndCost(useNextLowestPrice, rounding);
				}
				catch (MXException e) {
					//record the error, clear the quantity and go on
					e.printStackTrace();	
					Object[] params =
						{ new String(mbo.toExtString()), new String(e.getMessage())};
					addWarning(new MXApplicationException("reorder", "warning", params));
					// After a business error the quantity is set to zero so the row is not
					// ordered. Other exceptions only add a warning and keep the quantity.
					mbo.setValue("reorderqty", 0, MboValue.NOACCESSCHECK);
				}
				catch (Exception e)
				{
					e.printStackTrace();	
					//record the error and go on
					Object[] params =
						{ new String(mbo.toExtString()), new String(e.getMessage())};
					addWarning(new MXApplicationException("reorder", "warning", params));
				}
	
				if(tmpReorderSet != null)
					tmpReorderSet.save();
			}//end while
		}
        catch (MXException e)
        {
			// The lock is released before the error is passed up, so a failed run does not leave
			// the pad locked.
			cancelReorder();
            throw e;
        }
        catch (RemoteException er)
        {
			cancelReorder();
            throw er;
        }
        catch (Exception e)
        {
			e.printStackTrace();
			cancelReorder();
			throw new MXApplicationException("reorder", "Error");
        }
	}

    /**
     * Generates the requisitions for the items in the reorder pad
     * and takes them as far as the AUTOPOINT / AUTOPOEXT settings say.
     */
    public void reorder(boolean sortByGroup, boolean useNextLowestPrice) throws MXException, RemoteException
	{
		MXServer.out.println("reorder", "ReorderSet::reorder()");
		// An empty pad still releases the lock.
		if (getMbo(0) == null) {
			cancelReorder(); //clean up, unlock
			return;
		}

		// With an MR passed in, all work stays in one unsaved set until the end. Otherwise each
		// PR, or each group's PR, is saved as soon as it is done.
		boolean commitUntilAllDone = true;
		if (mrPassedIn != null)
			commitUntilAllDone = false;

		try
		{
			//perform locking for storeroom and direct order reordering
			if(mutexType.startsWith("STOREROOM") || mutexType.equalsIgnoreCase("DIRECTORDER"))
			{
				//acquire mutex lock, first see if branch record is in place
		        //lock technique is when lock acquired, we update the 'reorderRunning' column of
		        //the owner record in the reordermutex table.
                
				String branchWhere = ((ReorderService)getMboServer()).getMutexWhere(getUserInfo(), mutexType, mutexKey, mutexSite, mutexOrg);

				SqlFormat sqf = new SqlFormat(getUserInfo(),
								branchWhere + " and username=:1");
				sqf.setObject(1, "reordermutex", "username", getUserInfo().getUserName());
				MboSetRemote auxMutexSet = getMboServer().getMboSet("reordermutex", getUserInfo());

				auxMutexSet.setWhere(sqf.format());
				auxMutexSet.reset();
				if (auxMutexSet.isEmpty() == true)
				{
   				   // No mutex row for this user means the lock is not yet held, so it is taken
   				   // here. If that fails, the holder's user id is put in the message.
   				   try {
   					   ((ReorderService)getMboServer()).changeState(getUserInfo(), 1, mutexType, mutexKey, mutexSite, mutexOrg);
   				   } catch (MXApplicationException e) {
   						String userId = ((ReorderService)getMboServer()).whoHasLock(getUserInfo(), 1, mutexType, mutexKey, mutexSite, mutexOrg);
   						throw new MXApplicationException("reorder", "PreviousLockReleased",
 										   new String[] {userId});
				   }
				}
                else if (auxMutexSet.getMbo(0).getDate("insertdate").equals(lockDate) == false)
				   throw new MXApplicationException("reorder", "ReorderingByYou");
				
                //mark the lock as running
				sqf = new SqlFormat(getUserInfo(),
								"update reordermutex set reorderrunning=:YES where " + branchWhere);
				// The running flag is written and committed on a separate connection, so it is
				// stored at once and does not depend on the later saves of the reorder pad.
				DBShortcut shortcut = new DBShortcut();
				try
				{
					shortcut.connect(getUserInfo().getConnectionKey());
					shortcut.execute(1, sqf);
					shortcut.commit();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					String[] params =
						{ e.getMessage()};
					throw new MXApplicationException("reorder", "TryAgain", params);
				}
				finally
				{
					shortcut.close();
				}
			}
			
			// Workflow settings are checked after locking and before the view-only check, so a
			// missing workflow process stops the run before any PR exists.
			workflowCheck();

            //no reordering when view only
            if(viewOnly)
                throw new MXApplicationException("reorder", "reorderdisabled");

			// Pending changes are saved before reset, so reloading in group order keeps them.
			if (sortByGroup == true)
			{
				//reset on self, then go forward to generate requisitions
				save();
				if (mrPassedIn != null)
					setOrderBy("agreementponum, vendor, shipto, currencycode");
				else
					setOrderBy("agreementponum, vendor, shipto");
				reset();
				nextItemRetriever = new NextItemRetriever();
				nextItemRetriever.owner = this;
				nextItemRetriever.instantSave = commitUntilAllDone;
			}
		
			PRRemote pr = null;
			PRSetRemote prSet = null;

			if (nextItemRetriever == null)
			{
				ReorderRemote mbo = null;

				MboSetRemote tmpReorderSet = null;
	
				//loop through all reorder items in the pad
				int i = 0;

				while(true)
				{
					mbo = null;
					mbo = (ReorderRemote)getMbo(i);
					if (mbo == null)
						break;
					
					// Removing the processed row moves the next one to index 0. When rows are not
					// removed, the index is advanced instead.
					if (commitUntilAllDone == true)
						remove(mbo);
					else
						i++;

					if (commitUntilAllDone == true)
					{
						if (tmpReorderSet == null)
						{
							//the item is fetched through a separate set
							tmpReorderSet = (ReorderSetRemote) getMboServer().getMboSet("reorderpad", getUserInfo());
							//pass on key and userName etc.
							passOnProperties((ReorderSet)tmpReorderSet);
						}
						else
							tmpReorderSet.reset();

						buildWhere(tmpReorderSet, mbo);
						
						mbo = (ReorderRemote)tmpReorderSet.getMbo(0);
						if (mbo.toBeDeleted() == true)
						{
							//the record is marked for deletion, just delete it
							tmpReorderSet.getMbo(0).delete();
							tmpReorderSet.save();
							tmpReorderSet.close();
							continue;
						}

						tmpReorderSet.close();
					}

					//skip items with nothing to order, except for MR
					if ((mbo.getDouble("reorderqty") <= 0) && (!mutexType.equalsIgnoreCase("MR")) )
						continue;

					if (prSet == null)
						prSet = (PRSetRemote)((Reorder)mbo).getMboSet("$emptyPRSet", "pr", "1=2");

					try
					{
						// for each item according to agreement
						pr = mbo.generatePRHeader(prSet);
						mbo.generatePRLine(pr, false);

						if (pr != null)
						{
							try
							{
								Vector v = new Vector();
								v.addElement(mbo);
								PostProcessingPR(pr, false, v);
								if (commitUntilAllDone == true)
								{
									prSet.save();
									prSet.close();
									prSet = null;
								}
								
								if (startPRNum == null)
									startPRNum = pr.getString("prnum");
								endPRNum = pr.getString("prnum");
								
								//for ponum
								if (startPONum == null && startPONumTemp != null)
									startPONum = startPONumTemp;
								if (endPONumTemp != null)
									endPONum = endPONumTemp;
								startPONumTemp = null;
								endPONumTemp = null;
							}
							catch(MXException me) {
								clearPRPONum(mbo); 
								if (commitUntilAllDone == true)
									prSet = null;
								pr = null;
								Object[] params =
									{ mbo.toExtString(), new String(me.getMessage())};
								addWarning(new MXApplicationException("reorder", "saveWarning", params));
							}//end catch
							
						}
						
						if (pr != null)
						{
							mbo.setValue("prnum", pr.getString("prnum"), MboValue.NOACCESSCHECK);
							
							if (startPRNum == null)
								startPRNum = pr.getString("prnum");
							endPRNum = pr.getString("prnum");

							//for ponum
							if (startPONum == null && startPONumTemp != null)
								startPONum = startPONumTemp;
							if (endPONumTemp != null)
								endPONum = endPONumTemp;
							startPONumTemp = null;
							endPONumTemp = null;
						}
					}
					catch (MXException e)
					{
						//record the error and go on
						clearPRPONum(mbo);
						e.printStackTrace();
						Object[] params =
							{ new String(mbo.toExtString()), new String(e.getMessage())};
						addWarning(new MXApplicationException("reorder", "warning", params));
					}
				}//end while
			}
			else
			{
				ReorderRemote mbo = null;
				Vector oneGroupMboSets = null;
				Vector tmpReorderSetPool = null;
				Vector oneGroupMbos = null;
				while((mbo = (ReorderRemote)nextItemRetriever.next()) != null)
				{
					MboSetRemote tmpReorderSet = null;
					if (commitUntilAllDone == true)
					{							
						tmpReorderSet = getOneSetFromPool("reorderpad", tmpReorderSetPool);

						buildWhere(tmpReorderSet, mbo);
						
						tmpReorderSet.reset();
						mbo = (ReorderRemote)tmpReorderSet.getMbo(0);
						tmpReorderSet.close();
					}

					MXServer.out.println("reorder", "ReorderSet::reorder(): " + mbo.getString("vendor") + " " + mbo.getString("itemnum"));

					try
					{
						if (nextItemRetriever.isFirstOfNewGroup() == true)
						{
							MXServer.out.println("reorder", "ReorderSet::reorder(): Is first of new group!"  );
							
								//first check to see if there is something to save first
							if( pr != null)  {
								try {
									PostProcessingPR(pr, true, oneGroupMbos);
									if (commitUntilAllDone == true) {
										// The group's pad sets join the PR set's transaction, so
										// the PR and the prnum and ponum values on its pad rows
										// are saved together by the next prSet.save().
										putInSameTransaction(prSet, oneGroupMboSets);
											if(prSet != null) {
												prSet.save();
												prSet.close();
												prSet = null;
											}
									}
									if (startPRNum == null)
										startPRNum = pr.getString("prnum");
									endPRNum = pr.getString("prnum");
								
									//for ponum
									if (startPONum == null && startPONumTemp != null)
										startPONum = startPONumTemp;
									if (endPONumTemp != null)
										endPONum = endPONumTemp;
									startPONumTemp = null;
									endPONumTemp = null;
								}
								catch(Exception e) {
									clearPRPONum(oneGroupMbos);
									if (commitUntilAllDone == true)
										prSet = null;
									e.printStackTrace();
									Object[] params = {new String(genString(oneGroupMbos)),new String(e.getMessage())};
									addWarning(new MXApplicationException("reorder","saveWarning",params));
								}   //end catch
 							}
 								
 								
								//start new PR
							if (prSet == null)	
								prSet = (PRSetRemote) MXServer.getMXServer().getMboSet("PR",getUserInfo());
								
							pr = mbo.generatePRHeader(prSet);
								
							MXServer.out.println("reorder", "ReorderSet::reorder():Generate PR Header done!"  );
							
							if (oneGroupMbos == null)
								oneGroupMbos = new Vector();
							else
								oneGroupMbos.removeAllElements();
							oneGroupMbos.addElement(mbo);
							
							if (commitUntilAllDone == true) {
								if (oneGroupMboSets == null)
									oneGroupMboSets = new Vector();
								else {  //keep the used reorder sets in the pool for reuse later.							
									if( tmpReorderSetPool == null  ) { 
										tmpReorderSetPool = oneGroupMboSets;
										oneGroupMboSets = new Vector();
									}
									else { 
										tmpReorderSetPool.addAll(oneGroupMboSets);
										oneGroupMboSets.removeAllElements();
									}
								}
								oneGroupMboSets.addElement(tmpReorderSet);
							}
						}
						else {  
							if(oneGroupMbos != null)
								oneGroupMbos.addElement(mbo);	
							if(commitUntilAllDone == true &&oneGroupMboSets != null) 
								oneGroupMboSets.addElement(tmpReorderSet);
						}

						if(pr != null) { 
							mbo.generatePRLine(pr, true);
							mbo.setValue("prnum", pr.getString("prnum"), MboValue.NOACCESSCHECK);
						}
					}
					catch (MXException e)
					{
						//record the error and go on
						clearPRPONum(mbo);
						e.printStackTrace();
						Object[] params =
							{ new String(mbo.toExtString()), new String(e.getMessage())};
						addWarning(new MXApplicationException("reorder", "warning", params));
						// With pr null, the remaining rows of this group get no PR line until the
						// next group starts a new PR.
						pr = null;
					}
				}//end while

				//now save the last item in the loop
				try {
					if( pr != null )  {
						PostProcessingPR(pr, true, oneGroupMbos);
						if (commitUntilAllDone == true) {
							putInSameTransaction(prSet, oneGroupMboSets);
							if(prSet != null) {
								prSet.save();
								prSet.close();
								prSet = null;
							}
						}
							
						if (startPRNum == null)
							startPRNum = pr.getString("prnum");
						endPRNum = pr.getString("prnum");
						
						//for ponum
						if (startPONum == null && startPONumTemp != null)
							startPONum = startPONumTemp;
						if (endPONumTemp != null)
							endPONum = endPONumTemp;
						startPONumTemp = null;
						endPONumTemp = null;
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					//clear PR and PO Num
					clearPRPONum( oneGroupMbos );
					if (commitUntilAllDone == true)
							prSet = null;
					Object[] params = {new String(genString(oneGroupMbos)),new String(e.getMessage())};
					addWarning(new MXApplicationException("reorder","saveWarning",params));
				} //end catch

				if(oneGroupMboSets != null)
					oneGroupMboSets.removeAllElements();
				if(oneGroupMbos != null) 
					 oneGroupMbos.removeAllElements();
			}

			try
			{
				// When an MR was passed in, nothing was saved along the way. The PRs and the pad
				// are saved only here, and only if no warning was recorded during the run.
				if (commitUntilAllDone == false && warnings.isEmpty() == true && prSet != null)
				{
					prSet.save();
					prSet.close();
					save();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (commitUntilAllDone == false)
				{
					Object[] params = {new String(e.getMessage())};
					addWarning(new MXApplicationException("reorder","reorderFail",params));
				}
			}
			
			//count the reordered records for the reorder result
			if (commitUntilAllDone == true)
			{
				reorderResultSet = (ReorderSetRemote)getMboServer().getMboSet("reorderpad", getUserInfo());
				// Rows are counted as reordered when they have a nonzero quantity and a PR number,
				// within this set's own where clause.
				reorderResultSet.setWhere(getCompleteWhere() + " and reorderqty != 0 and prnum is not null");
				totalNum = (int)reorderResultSet.count();
				reorderResultSet.close();
			}

			cancelReorder();
		}
        catch (MXException e)
        {
			// In save-as-you-go mode, the rows processed so far are saved before the error is
			// passed up.
			e.printStackTrace();
			if (commitUntilAllDone == true)
			{
				save();
			}
            throw e;
        }
        catch (RemoteException er)
        {
			er.printStackTrace();
			if (commitUntilAllDone == true)
			{
				save();
			}
            throw er;
        }
        catch (Exception e)
        {
			e.printStackTrace();
			if (commitUntilAllDone == true)
			{
				save();
			}
			throw new MXApplicationException("reorder", "Error");
        }
		finally {
			 // The lock is released on every exit, including errors and the normal end.
			 cancelReorder();
		}
	}
	
	
	private void putInSameTransaction(MboSetRemote theOne, Vector others)
		throws MXException, RemoteException
	{
		Enumeration enumeration = others.elements();
		MXTransaction txn = theOne.getMXTransaction();
		while (enumeration.hasMoreElements())
		{
			MboSetRemote oneSet = (MboSetRemote)enumeration.nextElement();
			oneSet.setMXTransaction(txn);
		}
	}

	private MboSetRemote getOneSetFromPool(String setName, Vector tmpReorderSetPool)
		throws MXException, RemoteException
	{
		MboSetRemote tmpReorderSet = null;
		// Takes the oldest pooled set first. If the pool is empty or null, it creates a new one
		// with this set's properties.
		if (tmpReorderSetPool != null && tmpReorderSetPool.isEmpty() == false)
		{
			tmpReorderSet = (MboSetRemote)tmpReorderSetPool.firstElement();
			tmpReorderSetPool.removeElementAt(0);
		}			
		else
		{
			tmpReorderSet = MXServer.getMXServer().getMboSet(setName, getUserInfo());
			//pass on key and userName etc.
			passOnProperties((ReorderSet)tmpReorderSet);
		}
	
		return tmpReorderSet;
	}

	void buildWhere(MboSetRemote tmpReorderSet, MboRemote mbo)
					throws MXException, RemoteException
    {	
		String where = "";
		if (fixedWhere == null)
		{
			fixedWhere = "siteid=:1 and usrname=:2 ";
			SqlFormat sqf = new SqlFormat(fixedWhere);
			sqf.setObject(1, "reorderpad", "siteid", mbo.getString("siteid"));
			sqf.setObject(2, "reorderpad", "usrname", mbo.getString("usrname"));
			fixedWhere = sqf.format();
		}

		// A row is found by its location, or else by its MR number, or else by its work order, and
		// then by item number or, for non-item rows, by description with no item number.
		if (mbo.isNull("location") == false)
			where += "and location=:3";
		else if (mbo.isNull("mrnum") == false)
			where += "and mrnum=:4";
		else
			where += " and wonum=:7";

		if (mbo.isNull("itemnum") == false)
			where += " and itemnum=:5";
		else
			where += " and description=:6 and itemnum is null";
			
		SqlFormat sqf = new SqlFormat(where);
		if (mbo.isNull("location") == false)
			sqf.setObject(3, "reorderpad", "location", mbo.getString("location"));
		else if (mbo.isNull("mrnum") == false)
			sqf.setObject(4, "reorderpad", "mrnum", mbo.getString("mrnum"));
		else
			sqf.setObject(7, "reorderpad", "wonum", mbo.getString("wonum"));
		
		if (mbo.isNull("itemnum") == false)
			sqf.setObject(5, "reorderpad", "itemnum", mbo.getString("itemnum"));
		else if (mbo.isNull("description") == false)
			sqf.setObject(6, "reorderpad", "description", mbo.getString("description"));

		if (mbo.isNull("location") == false && mbo.isNull("mrnum") == false)
			sqf.setObject(7, "reorderpad", "wonum", mbo.getString("wonum"));

		tmpReorderSet.setWhere(fixedWhere + sqf.format());
	}

	/*
	 * Last step of the automatic processing, from AUTOPOINT for
	 * internal and AUTOPOEXT for external requisitions.
	 */
	private int getLastStep(boolean isInternal)
					throws MXException, RemoteException
	{
		if (isInternal == true)
		{
			// 0 means the value was not read yet or was not recognised. An unrecognised value
			// stays 0 and is read again on every call.
			if (lastStepInt == 0)
			{
				String step = getMboServer().getMaxVar().getString("AUTOPOINT", getUserInfo());
				if (step.equalsIgnoreCase("PRAPPR"))
					lastStepInt = PRAPPR;
				else if (step.equalsIgnoreCase("POWAPPR"))
					lastStepInt = POWAPPR;
				else if (step.equalsIgnoreCase("POAPPR"))
					lastStepInt = POAPPR;
			}
			return lastStepInt;
		}
		else
		{
			if (lastStepExt == 0)
			{
				String step = getMboServer().getMaxVar().getString("AUTOPOEXT", getUserInfo());
				if (step.equalsIgnoreCase("PRAPPR"))
					lastStepExt = PRAPPR;
				else if (step.equalsIgnoreCase("POWAPPR"))
					lastStepExt = POWAPPR;
				else if (step.equalsIgnoreCase("POAPPR"))
					lastStepExt = POAPPR;
			}

			return lastStepExt;
		}
	}		
	
	private boolean needWorkflow(String objectName)
						throws MXException, RemoteException
    {
        // Both workflow settings are read once on the first call and kept for the life of the set.
        if (checked == false)
        {
            PRInWorkflow = getMboServer().getMaxVar().getBoolean("WFONPRREORDER", getUserInfo());
            POInWorkflow = getMboServer().getMaxVar().getBoolean("WFONPOREORDER", getUserInfo());
            checked = true;
        }
        if (objectName.equalsIgnoreCase("PR"))
            return PRInWorkflow;
        else
            return POInWorkflow;
    }

	private boolean isWorkflowEnabled(String objectName)
						throws MXException, RemoteException
	{
		WorkFlowServiceRemote wf = (WorkFlowServiceRemote)MXServer.getMXServer().lookup("WORKFLOW");

		return wf.isWFProcessEnabled(objectName, getUserInfo());
	}

	private void workflowCheck()
					throws MXException, RemoteException
	{
		//if a storeroom is a vendor on the pad, AUTOPOINT decides the last step,
		//otherwise AUTOPOEXT does.
		//below POWAPPR the PR workflow must be enabled, otherwise the PO workflow
		String storeroom = getTranslator().toExternalList("LOCTYPE", "STOREROOM");
		MboSetRemote locSet = getMboServer().getMboSet("locations", getUserInfo());
		locSet.setWhere("type in ("+ storeroom + ") and exists (select vendor from reorderpad where vendor=locations.location)");
		locSet.getMbo(0);
		locSet.close();
		
		// A storeroom acting as a vendor on the pad means internal ordering, so AUTOPOINT decides.
		// Otherwise AUTOPOEXT does. The required PR or PO workflow process must be enabled before
		// any PR is made.
		if (locSet.getMbo(0) != null)  //we have something
		{
			if (getLastStep(true) < POWAPPR) //that means autopoint is pr approved
			{
				if (needWorkflow("PR"))
					if (isWorkflowEnabled("PR") == false)
						throw new MXApplicationException("reorder", "WFPRError");
			}
			else
			{
				if (needWorkflow("PO"))
					if (isWorkflowEnabled("PO") == false)
						throw new MXApplicationException("reorder", "WFPOError");
			}
		}
		else
		{
			if (getLastStep(false) < POWAPPR) //that means autopoext is pr approved
			{
				if (needWorkflow("PR"))
					if (isWorkflowEnabled("PR") == false)
						throw new MXApplicationException("reorder", "WFPRError");
			}
			else
			{
				if (needWorkflow("PO"))
					if (isWorkflowEnabled("PO") == false)
						throw new MXApplicationException("reorder", "WFPOError");
			}
		}
	}
			
	/**
	 * Approves the PR, creates and approves POs and starts workflows
	 * as far as the last step allows.
	 */
	private void PostProcessingPR(PRRemote pr, boolean inRidge, Vector mbos)
					 throws MXException, RemoteException
	{
		//get approval memo etc
		Date d = MXServer.getMXServer().getDate();
		Object[] memoparams = { d };
		String memo = (Resolver.getResolver().getMessage("reorder", "POApprovalMemo")).getMessage(memoparams);
		String approvedStatus = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("PRSTATUS", "APPR");
		int lastStep = getLastStep(pr.getBoolean("internal"));

		Vector poses = new Vector();
		Vector posesCreatedByApproval = null;
		// The steps are ordered PRAPPR < POWAPPR < POAPPR, so each higher setting also runs the
		// earlier steps. For example, POWAPPR approves the PR, creates the POs and completes the
		// PR, but does not approve the POs.
		if (lastStep >= PRAPPR)
		{
			//approve the PR, let it pass the step to create POs...
			try
			{
				pr.noLimitWhenApprove();
				pr.changeStatus(approvedStatus, MXServer.getMXServer().getDate(), memo);
				// Approving the PR may already create POs. Their first number is written to the
				// group's rows.
				posesCreatedByApproval = pr.getPOsCreateByApproval();
				if (posesCreatedByApproval.isEmpty() == false)
					setPONum(mbos, (PORemote)posesCreatedByApproval.firstElement());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Object[] pars = { pr.getString("prnum"), genString(mbos),
						new String(e.getMessage())};
				// Each failure drops the group's pending PO numbers and is rethrown as a reorder
				// message naming the PR or PO and the rows.
				clearPONum(mbos);
				throw new MXApplicationException("reorder", "ApprovePRFailed", pars);
			}
		}

		if (lastStep >= POWAPPR)
		{
			//create the POs and complete the PR
			try
			{
				String closeMemo = null;
				pr.noLimitWhenApprove();
				poses = pr.createPOsFromPR(d);
				if (poses.isEmpty() == false)
					setPONum(mbos, (PORemote)poses.firstElement());
				closeMemo = (Resolver.getResolver().getMessage("reorder", "PRCloseMemo")).getMessage();
				String compStatus = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("PRSTATUS", "COMP");
				// The PR is completed only if creating the POs did not already leave it complete.
				if( pr.getInternalStatus().equalsIgnoreCase("comp") == false )  {
					pr.changeStatus( compStatus, MXServer.getMXServer().getDate(),
								     closeMemo );
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Object[] pars = { pr.getString("prnum"), genString(mbos),
						new String(e.getMessage())};
				clearPONum(mbos);
				throw new MXApplicationException("reorder", "CreatePOFailed", pars);
			}
		}

		PORemote po = null;
		if (lastStep >= POAPPR)
		{
			//approve the POs
			Enumeration enumeration = poses.elements();
			String poApprovedStatus = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("POSTATUS", "APPR");
			while (enumeration.hasMoreElements())
			{
				po = (PORemote)enumeration.nextElement();
				try
				{
					po.noLimitWhenApprove();
					po.changeStatus(poApprovedStatus, MXServer.getMXServer().getDate(), memo);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Object[] pars = { po.getString("ponum"), genString(mbos),
							new String(e.getMessage())};
					clearPONum(mbos);
					throw new MXApplicationException("reorder", "ApprovePOFailed", pars);
				}
			}
		}

		String memoWF = (Resolver.getResolver().getMessage("reorder", "WFMemo")).getMessage(memoparams);
		Enumeration enumeration = poses.elements();
		try
		{
			//start the PR workflow below POWAPPR, otherwise the PO workflows
			if (lastStep < POWAPPR && pr != null)
			{
				if (needWorkflow("PR"))
					pr.initiateWorkflow(memoWF, MXServer.getMXServer().getDate());
			}
			else
			{
				if (needWorkflow("PO"))
				{
					while (enumeration.hasMoreElements())
						((PORemote)enumeration.nextElement()).initiateWorkflow(memoWF, MXServer.getMXServer().getDate());
					if (posesCreatedByApproval != null)
					{
						enumeration = posesCreatedByApproval.elements();
						while (enumeration.hasMoreElements())
							((PORemote)enumeration.nextElement()).initiateWorkflow(memoWF, MXServer.getMXServer().getDate());
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Object[] pars = { genString(mbos),
				new String(e.getMessage())};
			clearPONum(mbos);
			throw new MXApplicationException("reorder", "WFFailed", pars);
		}
	}

    /**
     * Joins the toExtString texts of the reorder items, each followed by ';'.
     */
    private String genString(Vector mbos)
                  throws MXException, RemoteException
    {
        // For example, two rows give "A;B;", with a trailing semicolon.
        String theString = "";
        Enumeration enumeration = mbos.elements();
        while (enumeration.hasMoreElements())
        {
            theString += ((Reorder)enumeration.nextElement()).toExtString();
            theString += ";";
        }
        return theString;
    }

	/** keep track the first and last po num
	  */
	private void setPONum(Vector mbos, PORemote po)
		throws MXException, RemoteException
	{
		//for ponum
		if (startPONumTemp == null)
			startPONumTemp = po.getString("ponum");
		endPONumTemp = po.getString("ponum");

		Enumeration enumeration = mbos.elements();
		while (enumeration.hasMoreElements())
		{
			((ReorderRemote)enumeration.nextElement()).setValue("ponum",
								po.getString("ponum"), MboValue.NOACCESSCHECK);
		}
	}

	/**
	 * Only the temporary range is forgotten. PO numbers already written on rows stay until
	 * clearPRPONum runs.
	 */
	private void clearPONum(Vector mbos)
	{
		//forget the po numbers kept for this group
		startPONumTemp = null;
		endPONumTemp = null;
	}

	private void clearPRPONum(Vector mbos)
		throws MXException, RemoteException
	{
		//this means some error happens, we also must undo the pr and po num
		Enumeration enumeration = mbos.elements();
		while (enumeration.hasMoreElements())
		{
			MboRemote reorderMbo = ((ReorderRemote)enumeration.nextElement());
			reorderMbo.setValueNull("prnum", MboValue.NOACCESSCHECK);
			reorderMbo.setValueNull("ponum", MboValue.NOACCESSCHECK);
		}
	}

	private void clearPRPONum(ReorderRemote mbo)
		throws MXException, RemoteException
	{
		//this means some error happens, we also must undo the pr and po num
		mbo.setValueNull("prnum", MboValue.NOACCESSCHECK);
		mbo.setValueNull("ponum", MboValue.NOACCESSCHECK);
	}

	/**
	 * Approves the PO if the last step is POAPPR.
	 */
	private void PostProcessingPO(PORemote po, boolean inRidge, ReorderRemote mbo)
					 throws MXException, RemoteException
	{
		boolean internal = po.getBoolean("internal");
		String step = null;
		if (internal == true)
		{
			step = getMboServer().getMaxVar().getString("AUTOPOINT", getUserInfo());
		}
		else
		{
			step = getMboServer().getMaxVar().getString("AUTOPOEXT", getUserInfo());
		}

		// Only POAPPR leads to an approval here. The setting is read on every call, without the
		// cached step.
		if (step.equalsIgnoreCase("POAPPR"))
		{
			//get approval memo etc
			Date d = MXServer.getMXServer().getDate();
			Object[] memoparams = { d };
			String memo = (Resolver.getResolver().getMessage("reorder", "POApprovalMemo")).getMessage(memoparams);
			String approvedStatus = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("PRSTATUS", "APPR");
			po.changeStatus(approvedStatus, d, memo);
		}
	}

	/** 
	 * Set method for the Key of the Mutex.  This must be setup
	 * prior to using the ReorderSet.
	 * 
	 * @param par The Reorder service that owns this set
	 * @param key Key for the locking mutex (MR Number, Storeroom, etc.)
	 * @param type Name of the service for the mutex key. (MR,STOREROOM,...)
	 * @param site If the mutexType service can restrict to a subsection, this is the site
	 *             used to restrict the service (STOREROOM)
	 * @param org If the mutexType service can restrict to a subsection, this is the org
	 *            used to restrict the service (STOREROOM)
	 */
	public void setKey(Object par, String key, String type, String site, String org)
						throws MXException, RemoteException
	{
		//only the service owning this set may set the key
		if (((ReorderServiceRemote)getMboServer()) != par)
			throw new MXApplicationException("reorder", "InvalidSetStoreRoom");
		mutexKey = key;
		mutexType = type;
		mutexSite = site;
		mutexOrg = org;
	}

	
	/**
	 * set insert date so it can be monitored
	 */
	public void setInsertDate(Object par, Date d)
					 throws MXException, RemoteException
	{
		if (((ReorderServiceRemote)getMboServer()) != par)
			throw new MXApplicationException("reorder", "InvalidSetStoreRoom");
		lockDate = d;
	}

	/** 
	 * Set method for the UserName of the current user.
	 * This sets the current userName from the service
	 * that created this mbo.
	 *
	 * @param name Username to be attached to the Reorder mbo
	 */
	public void setUserName(Object par, String name) throws MXException, RemoteException
	{
		//this is same check as the setKey function
		if (((ReorderServiceRemote)getMboServer()) != par)
			throw new MXApplicationException("reorder", "InvalidSetUserName");
		userName = name;
	}
	

	/** 
	 * Determine if the reorder dialog can actually do the reorder
	 * processing.
	 *
	 * @param value True if the user who has the lock did not request write-access
	 */
	public void setViewOnly(Object par, boolean value)
						throws MXException, RemoteException
	{
		if (((ReorderServiceRemote)getMboServer()) != par)
			throw new MXApplicationException("reorder", "InvalidSetViewOnly");
        viewOnly = value;
	}
	
	/**
	 * Adds the fund to the used fund of the blanket agreement.
	 */
	public void updateUsedFund(String poNum, double fund)
	{
		// This keeps a running total per agreement PO number. For example, 100 then 50 on one PO
		// gives 150. An unknown PO reads as 0.
		Double fetchedFund = (Double)usedBlanketAgreementFunds.get(poNum);
		if (fetchedFund == null)
		{
			//this is a new fund
			usedBlanketAgreementFunds.put(poNum, new Double(fund));
		}
		else
		{
			//this is already created, let's add the fund to it
			usedBlanketAgreementFunds.put(poNum, new Double(fetchedFund.doubleValue() + fund));
		}
	}

	public double getUsedFundOfBlanketAgreement(String poNum)
	{
		Double fetchedFund = (Double)usedBlanketAgreementFunds.get(poNum);
		if (fetchedFund != null)
			return (fetchedFund.doubleValue());
		else
			return 0;
	}

	public void addWarning(MXApplicationException mxe)
		throws RemoteException
	{
		warnings.addElement(mxe);
	}

    /** 
	 * Used to gather the warning messages from the 
	 * reorder process.
     */
	public Vector getReorderWarnings() throws RemoteException
	{
        return warnings;
	}

	public void finalize()
	{
		super.finalize();
	}

	public void useAgreement(boolean useAgreement)
		throws	RemoteException
	{
		this.useAgreement = useAgreement;
	}
	
	public void reorder()
					throws MXException, RemoteException
	{
		// Sorted by group, with the useAgreement flag passed as the second argument.
		reorder(true, useAgreement);
	}
	
	/**
	 * Returns the number of reordered records and the first and
	 * last PR and PO numbers.
	 */
	public Object[] getReorderResult()
					throws RemoteException
	{
		// Order: count, first PR, last PR, first PO, last PO. Missing numbers come back as empty
		// strings.
		Object objs[] = { 	new Integer(totalNum), 
				((startPRNum == null) ? "" : startPRNum),
				((endPRNum == null) ? "" : endPRNum),
				((startPONum == null) ? "" : startPONum),
				((endPONum == null) ? "" : endPONum) 
			};

		return objs;
	}
	
	private void saveReorderRecord(Vector mboSets)
		throws MXException, RemoteException
	{
		Enumeration enumeration = mboSets.elements();
		while (enumeration.hasMoreElements())
		{
			MboSetRemote mboSet = (MboSetRemote)enumeration.nextElement();
			mboSet.save();
		}
	}

	/**
	 * Copies lock key, user, view-only state, MR and lock date onto a pad set created through the
	 * server, so that set carries the same lock state as this one.
	 */
	void passOnProperties(ReorderSet reorderSet)
		throws  MXException, RemoteException
	{
		//do not need to unlock on new side, but set the key
		reorderSet.setKey(getMboServer(), mutexKey, mutexType, mutexSite, mutexOrg);
		reorderSet.setUserName(getMboServer(), userName);
        reorderSet.setViewOnly(getMboServer(), viewOnly);
		reorderSet.mrPassedIn = mrPassedIn;
		reorderSet.setInsertDate(getMboServer(), lockDate);
	}
	
	public void monitorLock()
			throws MXException, RemoteException
	{
		((ReorderServiceRemote)getMboServer()).monitorThisLock(getUserInfo(), mutexType, mutexKey, lockDate, mutexSite, mutexOrg);
	}

	//////////////////////////////////////////////
	//inner classes
	//////////////////////////////////////////////

	private class NextItemRetriever
	{
		ReorderSet owner = null;
		int currentIndex = -1;
		int lastValidIndex = -1;
		boolean isEnd = false;
		boolean veryFirst = true;
		String lastIdString = "";
		MboRemote curMbo = null;
		int maxNumOfItemsInGroup = -1;
		boolean instantSave = false; 

		private int numOfItemsInGroup = 0;

		public NextItemRetriever() throws MXException, RemoteException
		{
			currentIndex = -1;
			lastValidIndex = -1;
			isEnd = false;
			maxNumOfItemsInGroup =  ((MaxVarServiceRemote)MXServer.getMXServer().lookup("MAXVARS")).getInt("MAXPRLINES", getUserInfo());
		}

		void reset()
		{
			currentIndex = -1;
			lastValidIndex = -1;
			isEnd = false;
			lastIdString = "";
		}
		
		MboRemote next() throws MXException, RemoteException
		{
			if (isEnd == true)
				return null;

			lastValidIndex = currentIndex;
	
			// The key of the row returned last time is kept before moving on, so isFirstOfNewGroup
			// compares the new row with the previous one rather than with itself.
			if (curMbo != null)
			{
				lastIdString = ((curMbo.getString("agreementponum")) + "|" + 
								(curMbo.getString("vendor")) + "|" +
								(curMbo.getString("shipto")) + "|" +
								(curMbo.getString("currencycode")));
			}

			currentIndex++;
			curMbo = getMbo(currentIndex);

			//skip items with nothing to order (except for MR), and
			//services without orderqty whose unitcost is not positive
			while (curMbo != null
				&& ((!curMbo.isNull("orderqty")
						&& curMbo.getDouble("reorderqty") <= 0
						&& !mutexType.equalsIgnoreCase("MR"))
					|| (curMbo.isNull("orderqty")
						&& curMbo.getBoolean("service")
						&& curMbo.getDouble("unitcost") <= 0)))
			{
				currentIndex++;
				curMbo = getMbo(currentIndex);			
			}
	
			if (curMbo == null)
			{
				isEnd = true;
				return null;
			}
			
			// Removing the returned row shifts every later row down by one, so the index is
			// stepped back to keep pointing at the next unread row. Without this, every second row
			// would be skipped while rows are saved one group at a time.
			if (instantSave == true)
			{
				//must remove the front item from the set
				owner.remove(curMbo);
				//we do not change the current index, throughout the process, 
				//the current idx is always pointing to the next available item.
				currentIndex--;
			}

			return curMbo;
		}

		boolean isFirstOfNewGroup() throws MXException, RemoteException
		{
			if (veryFirst == true)
			{
				veryFirst = false;
				numOfItemsInGroup = 1;
				return true;
			}

			// MAXPRLINES caps the lines per PR, and zero or less means no cap. For example, with
			// MAXPRLINES 3 and five rows of one key, the counter runs 1,2,3, the fourth row starts
			// a new group and the fifth makes 2, giving PRs of 3 and 2 lines.
			if (maxNumOfItemsInGroup > 0 && numOfItemsInGroup == maxNumOfItemsInGroup)
			{
				numOfItemsInGroup = 1;
				return true;
			}

			// A group is the run of rows sharing agreement PO, vendor, ship-to and currency,
			// compared without regard to case. This only works on a set sorted by these columns,
			// which reorder sets up before creating this retriever. A change of currency alone
			// also starts a new group.
			String id = ((curMbo.getString("agreementponum")) + "|" + 
								(curMbo.getString("vendor")) + "|" +
								(curMbo.getString("shipto")) + "|" +
								(curMbo.getString("currencycode")));
			
			if (id.equalsIgnoreCase(lastIdString) == true)
			{
				numOfItemsInGroup++;
				return false;
			}
			else
			{
				numOfItemsInGroup = 1;
				return true;
			}
		}
	}
}
