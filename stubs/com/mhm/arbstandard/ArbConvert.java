// Stand-in for the arbstandard library (not served by any registry): number conversions.
package com.mhm.arbstandard;

public class ArbConvert {
    /** The lines needed for count cells in lines of column cells: 5 cells in 2 columns need 3. */
    public static int GetCount(int count, int column) {
        return (count + column - 1) / column;
    }
}
