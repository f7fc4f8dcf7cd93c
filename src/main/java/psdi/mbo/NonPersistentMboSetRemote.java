package psdi.mbo;

/** A set of an object that no table holds. */
public interface NonPersistentMboSetRemote extends MboSetRemote
{
}
