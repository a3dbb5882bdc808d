// Stand-in for the arbstandard library (not served by any registry): number formats for the screens.
package com.mhm.arbstandard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ArbFormat {
    private static String format(String pattern, double value) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** 2.0 gives "2", 2.5 gives "2.5". */
    public static String Qty(double value) {
        return format("0.###", value);
    }

    /** 1234.5 gives "1,234.50". */
    public static String Price(double value) {
        return format("#,##0.00", value);
    }
}
