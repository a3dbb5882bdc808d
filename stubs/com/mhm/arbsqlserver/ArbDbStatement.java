// Stand-in for the arbsqlserver library (not served by any registry): a statement whose values are
// bound by position and handed to ArbDbSQL.execSQL as parameters.
package com.mhm.arbsqlserver;

import java.util.ArrayList;

public class ArbDbStatement {
    private final ArbDbSQL db;
    private final String sql;
    private final ArrayList<Object> args = new ArrayList<>();

    ArbDbStatement(ArbDbSQL db_, String sql_) {
        db = db_;
        sql = sql_;
    }

    private void bind(int index, Object value) {
        while (args.size() < index)
            args.add(null);
        args.set(index - 1, value);
    }

    public void bindStr(int index, String value) { bind(index, value); }

    public void bindInt(int index, int value) { bind(index, value); }

    public void bindDouble(int index, double value) { bind(index, value); }

    public void bindBool(int index, boolean value) { bind(index, value ? 1 : 0); }

    public void executeInsert() {
        db.execSQL(sql, args.toArray());
    }
}
