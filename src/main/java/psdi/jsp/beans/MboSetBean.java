package psdi.jsp.beans;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** A page's view of a set: its current row, the defaults and query values the user entered. */
public class MboSetBean
{
    protected int currentRow = -1;
    protected MboSetRemote mboSetRemote;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> qbe = new HashMap<>();

    public MboSetRemote getMboSet()
    {
        return mboSetRemote;
    }

    /** Takes a new set, starting from its first row. */
    public void setMboSet(MboSetRemote set)
    {
        mboSetRemote = set;
        resetMboSetBean();
    }

    public void save() throws MXException, RemoteException
    {
        mboSetRemote.save();
    }

    /** Forgets the current row and the values entered for the previous set. */
    protected void resetMboSetBean()
    {
        currentRow = 0;
        defaults.clear();
        qbe.clear();
    }

    public void setValue(int rowIndex, String attribute, String value) throws MXException, RemoteException
    {
        mboSetRemote.getMbo(rowIndex).setValue(attribute, value);
    }

    /** The current row's record, or null. */
    public MboRemote getMbo() throws MXException, RemoteException
    {
        return currentRow < 0 ? null : mboSetRemote.getMbo(currentRow);
    }

    public int getCurrentRow()
    {
        return currentRow;
    }

    /** Moves to the row; nothing changes when it is the current one. */
    public void setCurrentRow(int row) throws MXException, RemoteException
    {
        if(row != currentRow)
            currentRow = row;
    }

    /** The value new records of the page start with. */
    public void setDefaultValue(String attribute, String value)
    {
        defaults.put(attribute.toUpperCase(), value);
    }

    public String getDefaultValue(String attribute)
    {
        return defaults.get(attribute.toUpperCase());
    }

    /** A query value: the set selects the rows that match it. */
    public void setQbe(String attribute, String value) throws MXException, RemoteException
    {
        qbe.put(attribute.toUpperCase(), value);
        mboSetRemote.setQbe(attribute, value);
    }

    public String getQbe(String attribute)
    {
        return qbe.get(attribute.toUpperCase());
    }

    /** The current row's value of the attribute as a date, or null. */
    public Date getDate(String attribute) throws MXException, RemoteException
    {
        MboRemote mbo = getMbo();
        return mbo == null ? null : mbo.getDate(attribute);
    }
}
