package psdi.app.location;

import psdi.mbo.MboRemote;

public interface LocationRemote extends MboRemote
{
}
