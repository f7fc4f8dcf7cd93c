package psdi.mbo;

/** A record of an object that no table holds. */
public interface NonPersistentMboRemote extends MboRemote
{
}
