package psdi.app.common.receipt;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/** The line cost of a material or service line; the invoice line's field builds on it. */
public class FldMatServLineCost extends MboValueAdapter
{
    public FldMatServLineCost(MboValue mbv) throws MXException
    {
        super(mbv);
    }
}
