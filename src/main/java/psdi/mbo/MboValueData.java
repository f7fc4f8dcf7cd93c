package psdi.mbo;

import java.io.Serializable;

/** A value as its object (null, String, Integer, Long, Double, Date or Boolean) and as text. */
public class MboValueData implements Serializable
{
    private final Object data;
    private final String text;

    MboValueData(Object data, String text)
    {
        this.data = data;
        this.text = text;
    }

    public String getData()
    {
        return text;
    }

    public Object getDataAsObject()
    {
        return data;
    }
}
