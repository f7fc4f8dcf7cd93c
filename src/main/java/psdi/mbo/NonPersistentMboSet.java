package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** A set of an object that no table holds: it starts empty and saving writes nothing of its own rows. */
public abstract class NonPersistentMboSet extends MboSet implements NonPersistentMboSetRemote
{
    public NonPersistentMboSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /** Applies the set; subclasses do the work. */
    public void execute() throws MXException, RemoteException
    {
    }
}
