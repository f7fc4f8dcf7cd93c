package psdi.util;

import java.math.BigDecimal;
import java.math.MathContext;

/** Decimal arithmetic on doubles without binary rounding surprises: 100 - 66.66 gives 33.34. */
public class MXMath
{
    private static BigDecimal dec(double d)
    {
        return BigDecimal.valueOf(d);
    }

    public static double multiply(double a, double b)
    {
        return dec(a).multiply(dec(b)).doubleValue();
    }

    /** Division by zero throws ArithmeticException. */
    public static double divide(double a, double b)
    {
        return dec(a).divide(dec(b), MathContext.DECIMAL64).doubleValue();
    }

    public static double subtract(double a, double b)
    {
        return dec(a).subtract(dec(b)).doubleValue();
    }
}
