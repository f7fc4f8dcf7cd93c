/*
 * Static converters that build new format objects on every call, so no formatter state is shared
 * between calls or threads. Every parse failure becomes an MXApplicationException that carries the
 * original text.
 */
package psdi.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Conversions between user text and values, in the user's locale and time zone. */
public class MXFormat
{
    public static int stringToInt(String s) throws MXException
    {
        try
        {
            // Trims first, so " 42 " gives 42; non-numeric or null input raises
            // NumberFormatException or NullPointerException, which becomes invalidnumber.
            return Integer.parseInt(s.trim());
        }
        catch(RuntimeException e)
        {
            throw new MXApplicationException("system", "invalidnumber", new Object[] {s});
        }
    }

    /** The whole text must be a number in the locale's format. */
    public static double stringToDouble(String s, Locale l) throws MXException
    {
        ParsePosition pos = new ParsePosition(0);
        String text = s == null ? "" : s.trim();
        Number n = NumberFormat.getNumberInstance(l).parse(text, pos);
        // A partial parse fails: "12abc" stops at index 2 of 5, so it is rejected rather than read
        // as 12.
        if(n == null || pos.getIndex() != text.length())
            throw new MXApplicationException("system", "invalidnumber", new Object[] {s});
        return n.doubleValue();
    }

    /**
     * Accepts the text dateTimeToString writes, shorter date and time forms of the locale, and
     * yyyy-MM-dd with an optional HH:mm[:ss].
     */
    public static Date stringToDateTime(String s, Locale l, TimeZone tz) throws MXException
    {
        String text = s == null ? "" : s.trim();
        // The formats are tried in order and the first full match wins; the first one is the
        // format dateTimeToString writes, so its output parses back.
        DateFormat[] formats = {
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, l),
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, l),
            DateFormat.getDateInstance(DateFormat.MEDIUM, l),
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, l),
            DateFormat.getDateInstance(DateFormat.SHORT, l),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            new SimpleDateFormat("yyyy-MM-dd HH:mm"),
            new SimpleDateFormat("yyyy-MM-dd")
        };
        for(DateFormat f : formats)
        {
            f.setTimeZone(tz);
            // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
            // them over.
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text, pos);
            // The parse must consume the whole text, so a date-only format does not accept text
            // that also carries a time.
            if(d != null && pos.getIndex() == text.length())
                return d;
        }
        throw new MXApplicationException("system", "invaliddate", new Object[] {s});
    }

    public static String dateTimeToString(Date d, Locale l, TimeZone tz)
    {
        DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, l);
        f.setTimeZone(tz);
        return f.format(d);
    }
}
