package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.pr.PRRemote;
import psdi.app.pr.PRSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface ReorderRemote extends MboRemote
{
    /** The row as a user reads it: item (or description) and where it is ordered for. */
    String toExtString() throws MXException, RemoteException;

    /** Writes the vendor and unit cost the row is ordered at. */
    void processVendorAndCost(boolean useNextLowestPrice, int rounding) throws MXException, RemoteException;

    void processVendorAndCost(boolean useNextLowestPrice, int rounding, boolean directOrder) throws MXException, RemoteException;

    /** Adds a requisition for this row to the set. */
    PRRemote generatePRHeader(PRSetRemote prSet) throws MXException, RemoteException;

    /** Adds this row as a line of the requisition. */
    void generatePRLine(PRRemote pr, boolean grouped) throws MXException, RemoteException;
}
