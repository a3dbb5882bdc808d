// Stand-in for the arbsqlserver library (not served by any registry): the rows of a query, read
// whole, standing at the first row; column names are case-insensitive.
package com.mhm.arbsqlserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;

public class ArbDbCursor {
    private final String[] columns;
    private final List<Object[]> rows;
    private int position = 0;

    ArbDbCursor(String[] columns_, List<Object[]> rows_) {
        columns = columns_;
        rows = rows_;
    }

    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.length; i++)
            if (columns[i].equalsIgnoreCase(name))
                return i;
        throw new IllegalArgumentException("No column " + name);
    }

    private Object get(String name) {
        return rows.get(position)[getColumnIndex(name)];
    }

    public int getCountRow() { return rows.size(); }

    public void moveToFirst() { position = 0; }

    public void moveToNext() { position++; }

    public boolean isAfterLast() { return position >= rows.size(); }

    /** The rows were read whole when the query ran: nothing is left open. */
    public void close() { }

    public String getStr(int index) {
        Object value = rows.get(position)[index];
        if (value == null)
            return "";
        if (value instanceof byte[])
            return new String((byte[]) value);
        return value.toString();
    }

    public String getStr(String name) { return getStr(getColumnIndex(name)); }

    public String getGuid(String name) {
        String value = getStr(name);
        return value.equals("") ? ArbSQLGlobal.zeroGuid : value;
    }

    public double getDouble(String name) {
        Object value = get(name);
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        try {
            return Double.parseDouble(getStr(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String name) { return (int) getDouble(name); }

    public boolean getBool(String name) {
        return getDouble(name) != 0 || getStr(name).equalsIgnoreCase("true");
    }

    public byte[] getBlob(String name) { return (byte[]) get(name); }

    public Bitmap getBitmap(String name) {
        byte[] data = getBlob(name);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
