package psdi.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A typed value. Type codes: 0 ALN, 1 UPPER, 2 LOWER, 3 DATE, 4 DATETIME, 5 TIME, 6 INTEGER,
 * 7 BIGINT, 8 DECIMAL, 9 FLOAT, 10 AMOUNT, 11 DURATION, 12 YORN, 13 GL, 14 LONGALN. Text types
 * hold a String (blank is null), whole numbers an Integer or Long, decimals a Double, dates a Date
 * and YORN a Boolean.
 */
public class MaxType
{
    private static final String[] TYPE_NAMES = {"ALN", "UPPER", "LOWER", "DATE", "DATETIME", "TIME",
        "INTEGER", "BIGINT", "DECIMAL", "FLOAT", "AMOUNT", "DURATION", "YORN", "GL", "LONGALN"};

    private final Locale locale;
    private final TimeZone timeZone;
    private final int type;
    private Object value;
    private int scale = -1;

    /** Parses the text as a value of the type; the text "" or null gives a null value. */
    public MaxType(Locale l, TimeZone tz, int typeCode, String text) throws MXException
    {
        this(l, tz, typeCode, (Object)text);
    }

    /** Takes a value of the type, or text to parse. */
    public MaxType(Locale l, TimeZone tz, int typeCode, Object v) throws MXException
    {
        locale = l;
        timeZone = tz;
        type = typeCode;
        value = convert(v);
    }

    public static int typeOf(String name)
    {
        for(int i = 0; i < TYPE_NAMES.length; i++)
            if(TYPE_NAMES[i].equalsIgnoreCase(name))
                return i;
        throw new IllegalArgumentException("unknown type " + name);
    }

    private boolean isText()
    {
        return type <= 2 || type == 13 || type == 14;
    }

    private Object convert(Object v) throws MXException
    {
        if(v instanceof String)
        {
            String s = (String)v;
            if(isText())
                v = s.equals("") ? null : type == 1 ? s.toUpperCase() : type == 2 ? s.toLowerCase() : s;
            else if(s.trim().equals(""))
                v = null;
            else if(type == 12)
            {
                s = s.trim().toUpperCase();
                if(s.equals("Y") || s.equals("YES") || s.equals("TRUE") || s.equals("1"))
                    v = Boolean.TRUE;
                else if(s.equals("N") || s.equals("NO") || s.equals("FALSE") || s.equals("0"))
                    v = Boolean.FALSE;
                else
                    throw new MXApplicationException("system", "invalidvalue", new Object[] {v});
            }
            else if(type >= 3 && type <= 5)
                v = MXFormat.stringToDateTime(s, locale, timeZone);
            else
                v = MXFormat.stringToDouble(s, locale);
        }
        if(v == null)
            return null;
        if(type >= 6 && type <= 11 && !(v instanceof Number))
            throw new MXApplicationException("system", "invalidnumber", new Object[] {v});
        if(type == 6)
            return ((Number)v).intValue();
        if(type == 7)
            return ((Number)v).longValue();
        if(type >= 8 && type <= 11)
            return ((Number)v).doubleValue();
        if(type >= 3 && type <= 5)
            return new Date(((Date)v).getTime());
        if(isText())
            return v.toString();
        return v;
    }

    public Object asObject()
    {
        return value;
    }

    public boolean isNull()
    {
        return value == null;
    }

    /**
     * The value as text: "" for null, Y or N for yes/no, numbers in the locale without grouping; a
     * decimal is rounded half-up to its scale, as the database stores it.
     */
    public String asString()
    {
        if(value == null)
            return "";
        if(value instanceof Date)
            return MXFormat.dateTimeToString((Date)value, locale, timeZone);
        if(value instanceof Boolean)
            return ((Boolean)value).booleanValue() ? "Y" : "N";
        if(value instanceof Double || (value instanceof Number && scale > 0))
        {
            NumberFormat f = NumberFormat.getNumberInstance(locale);
            f.setGroupingUsed(false);
            f.setMinimumFractionDigits(scale < 0 ? 0 : scale);
            f.setMaximumFractionDigits(scale < 0 ? 10 : scale);
            return f.format(value instanceof Double && scale >= 0 ? BigDecimal.valueOf((Double)value).setScale(scale, RoundingMode.HALF_UP) : value);
        }
        return value.toString();
    }

    public int asInt()
    {
        return value instanceof Number ? ((Number)value).intValue() : 0;
    }

    public long asLong()
    {
        return value instanceof Number ? ((Number)value).longValue() : 0L;
    }

    public double asDouble()
    {
        return value instanceof Number ? ((Number)value).doubleValue() : 0.0;
    }

    public boolean asBoolean()
    {
        return Boolean.TRUE.equals(value);
    }

    public Date asDate()
    {
        return (Date)value;
    }

    /** Decimal places shown by asString. */
    public void setScale(int decimals)
    {
        scale = decimals;
    }

    public String toString()
    {
        return asString();
    }
}
