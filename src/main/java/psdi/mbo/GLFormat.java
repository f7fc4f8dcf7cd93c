package psdi.mbo;

import psdi.util.MXException;

/**
 * A GL account: segments joined by "-". A segment that is empty or all "?" is unfilled, as in a
 * partial account such as "6100-???-300".
 */
public class GLFormat
{
    private final String[] segments;

    public GLFormat(String glAccount) throws MXException
    {
        segments = glAccount.split("-", -1);
        for(int i = 0; i < segments.length; i++)
            if(segments[i].replace("?", "").trim().equals(""))
                segments[i] = "";
    }

    /** The account for a like pattern: unfilled segments match anything, trailing ones are dropped. */
    public String toQueryString()
    {
        int last = segments.length - 1;
        while(last > 0 && segments[last].equals(""))
            last--;
        StringBuilder qs = new StringBuilder();
        for(int i = 0; i <= last; i++)
            qs.append(i > 0 ? "-" : "").append(segments[i].equals("") ? "%" : segments[i]);
        return qs.toString();
    }

    public String[] getSegments()
    {
        return segments;
    }

    public int getSegmentCount()
    {
        return segments.length;
    }
}
