package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** Base of the field classes: the hooks an attribute's value calls, here doing nothing. */
public class MboValueAdapter
{
    private final MboValue mboValue;

    public MboValueAdapter(MboValue mbv)
    {
        mboValue = mbv;
    }

    public MboValue getMboValue()
    {
        return mboValue;
    }

    /** Another attribute of the same record. */
    public MboValue getMboValue(String attr) throws MXException, RemoteException
    {
        return mboValue.getMbo().getMboValue(attr);
    }

    /** Runs once when the record is created or fetched, after initValue. */
    public void init() throws MXException, RemoteException
    {
    }

    /** Computes the initial value when the record is created or fetched. */
    public void initValue() throws MXException, RemoteException
    {
    }

    /** Checks a new value; a throw puts the previous value back. */
    public void validate() throws MXException, RemoteException
    {
    }

    /** Runs after a new value is accepted. */
    public void action() throws MXException, RemoteException
    {
    }

    /** The lookup list of the field; a plain field has none. */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        return null;
    }

    public Translator getTranslator() throws RemoteException
    {
        return mboValue.getMbo().getTranslator();
    }
}
