package psdi.jsp.beans;

import java.util.Calendar;
import java.util.Date;

/** The month a date lookup shows. */
public class CalendarBean
{
    private final Calendar shown = Calendar.getInstance();

    /** Moves the shown month by n months. */
    public void increment(Integer n)
    {
        shown.add(Calendar.MONTH, n);
    }

    /** Month counted from 0, as in java.util.Calendar. */
    public void setMonth(int month)
    {
        shown.set(Calendar.MONTH, month);
    }

    public void setYear(int year)
    {
        shown.set(Calendar.YEAR, year);
    }

    public void setDate(Date d)
    {
        shown.setTime(d);
    }

    public int getYear()
    {
        return shown.get(Calendar.YEAR);
    }

    public int getMonth()
    {
        return shown.get(Calendar.MONTH);
    }
}
