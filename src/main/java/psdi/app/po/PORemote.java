package psdi.app.po;

import psdi.mbo.MboRemote;

public interface PORemote extends MboRemote
{
}
