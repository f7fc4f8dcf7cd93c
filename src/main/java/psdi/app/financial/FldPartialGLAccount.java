/*
 * Validates a possibly partial GL account entered in a field. Nothing is checked when the value is
 * null or the DISABLEGLSWITCH system variable is true. When GLCHECKCOA is true, the value is
 * matched as a prefix against chart-of-accounts rows through the inherited table-domain check. A
 * fully specified account must then have an enabled matching row and must not exactly match a
 * disabled one. Partial accounts, and every account when GLCHECKCOA is false, are checked segment
 * by segment against the GL component table instead.
 */
package psdi.app.financial;

import java.rmi.RemoteException;

import psdi.mbo.GLFormat;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * 1. if GL coding disabled, skip validation<br>
 * 2. if GL COA enabled, compare to GL components and lookup from coa<br>
 * 3. if GL COA disabled, only compare to GL components<br>
 */
public class FldPartialGLAccount extends MAXTableDomain {
    /**
     * Constructor
     * @param mbv MboValue
     */
    public FldPartialGLAccount(MboValue mbv) {
        super(mbv);
        //Load the error messages
        setErrorMessage("system", "invalidgl");
    }

    /**
     * validate
     */
    @Override
    public void validate() throws MXException, RemoteException {
        if (getMboValue().isNull()) {
            return;
        }
        Mbo mbo = getMboValue().getMbo();
        boolean isGLSwitch = mbo.getMboServer().getMaxVar().getBoolean("DISABLEGLSWITCH", mbo.getUserInfo());
        boolean isGLCheckCOA = mbo.getMboServer().getMaxVar().getBoolean("GLCHECKCOA", mbo.getUserInfo());
        // When DISABLEGLSWITCH is true, any non-null value is accepted without a lookup.
        if (isGLSwitch) {
            return;
        }
        String value = getMboValue().getString();
        GLFormat format = new GLFormat(value);
        if (isGLCheckCOA) {
            // Single quotes are doubled before the text is placed in the SQL literal, so a value
            // containing O'B is written as O''B. The trailing % makes the where clause a prefix
            // match on glaccount.
            String qs = format.toQueryString().replace("'", "''");
            setRelationship("CHARTOFACCOUNTS","glaccount like '" +qs + "%'");
            // The inherited check runs against the relationship just set. The loop below reads the
            // rows of that relationship through getMboSet.
            super.validate();
            // The financial service decides whether every segment is filled. Only a full account
            // gets the enabled-row test; a partial one falls back to the component checks.
            boolean fullySpecified = ((FinancialService) MXServer.getMXServer().lookup("FINANCIAL")).isFullySpecified(mbo.getUserInfo(), value);
            if (fullySpecified) {
                MboRemote coa = null;
                boolean foundEnabledRecord = false;
                // Walks every prefix match until getMbo returns null. A disabled row whose account
                // equals the value fails at once, even if an enabled row came earlier. Any enabled
                // row, including one with a longer account, counts toward acceptance.
                for (int i = 0; (coa = getMboSet().getMbo(i)) != null; i++) {
                    if (coa.getString("glaccount").equals(value) && coa.getBoolean("disabled")) {
                        throw new MXApplicationException("system", "invalidgl");
                    }
                    if (!foundEnabledRecord && !coa.getBoolean("disabled")) {
                        foundEnabledRecord = true;
                    }
                }
                // Rows were found but all of them are disabled, so the value is rejected.
                if (!foundEnabledRecord) {
                    throw new MXApplicationException("system", "invalidgl");
                }
            } else {
                validateGLComponents(format);
            }
        } else {
            validateGLComponents(format);
        }
    }

    /**
     * check whether each non-empty segment value exists as an enabled GL component for its segment order
     */
    private void validateGLComponents(GLFormat format) throws MXException, RemoteException {
        // Segment positions start at 0 and are written into glorder as a quoted number. Empty
        // segments are skipped, so a value with only its first and third segments filled runs two
        // queries, with glorder 0 and 2.
        String[] segments = format.getSegments();
        for (int i = 0; i < format.getSegmentCount(); i++) {
            String segment = segments[i];
            if (segment.equals("")) {
                continue;
            }
            String where = "glorder = '" + i + "' and compvalue = '" + segment.replace("'", "''") + "' and (disabled = :no)";
            // Each segment reuses the $selectcomponent set name with a new where clause. The first
            // segment with no enabled component row raises invalidgl.
            MboSetRemote mboset = getMboValue().getMbo().getMboSet("$selectcomponent", "GLCOMPONENTS", where);
            if (mboset.isEmpty()) {
                throw new MXApplicationException("system", "invalidgl");
            }
        }
    }
}
