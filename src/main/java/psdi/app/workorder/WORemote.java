package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface WORemote extends MboRemote
{
    /** The status is approved or in progress. */
    boolean isApproved() throws MXException, RemoteException;

    /** The work order is in history, whose records may still be edited. */
    boolean isWOInEditHist() throws MXException, RemoteException;

    /** Adds a follow-up work order to this one's set, as its current row, and returns it. */
    MboRemote genFollowUpWo() throws MXException, RemoteException;
}
