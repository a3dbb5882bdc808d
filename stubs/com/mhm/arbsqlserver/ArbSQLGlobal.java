// Stand-in for the arbsqlserver library (not served by any registry): shared SQL helpers.
package com.mhm.arbsqlserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbSQLGlobal {
    public static final String zeroGuid = "00000000-0000-0000-0000-000000000000";

    /** The current time as SQL text: yyyy-MM-dd HH:mm:ss. */
    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
