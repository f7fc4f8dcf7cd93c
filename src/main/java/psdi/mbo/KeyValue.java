package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** The key of one record: attribute names and their values as text. */
public class KeyValue
{
    private final String[] attrs;
    private final String[] values;

    public KeyValue(String[] attrs, String[] values)
    {
        this.attrs = attrs;
        this.values = values;
    }

    boolean matches(MboRemote mbo) throws MXException, RemoteException
    {
        for(int i = 0; i < attrs.length; i++)
            if(!mbo.getString(attrs[i]).equals(values[i]))
                return false;
        return true;
    }
}
