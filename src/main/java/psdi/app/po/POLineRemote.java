package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface POLineRemote extends MboRemote
{
    /** Receipts of the line wait for inspection (they start as WAPPR). */
    boolean isInspectionRequired() throws MXException, RemoteException;
}
