package psdi.app.item;

import psdi.mbo.MboRemote;

public interface ItemRemote extends MboRemote
{
}
