// Stand-in for the arbsqlserver library (not served by any registry): one database, either the
// local SQLite file (android.database.sqlite) or the shop's server (Web: MariaDB through its JDBC
// driver). Values are handed to the SQL as parameters.
package com.mhm.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Properties;

public class ArbDbSQL {
    private final Context context;
    private final ArbSQLClass.TConnection connection;
    private final boolean isShowError;
    private SQLiteDatabase db;
    private Connection web;

    public ArbDbSQL(Context context_, ArbSQLClass.TConnection connection_, boolean isShowError_) {
        context = context_;
        connection = connection_;
        isShowError = isShowError_;
    }

    private boolean isWeb() {
        return connection.type == ArbSQLClass.TypeSQL.Web;
    }

    public boolean open() {
        try {
            if (isWeb()) {
                Properties info = new Properties();
                info.setProperty("user", connection.username);
                info.setProperty("password", connection.password);
                web = new org.mariadb.jdbc.Driver().connect(
                        "jdbc:mariadb://" + connection.server + "/" + connection.database, info);
            } else
                db = context.openOrCreateDatabase(connection.database, Context.MODE_PRIVATE, null);
            return true;
        } catch (Exception e) {
            if (isShowError)
                Log.e("ArbDbSQL", "open " + connection.database, e);
            return false;
        }
    }

    public synchronized ArbDbCursor rawQuery(String sql, Object... args) {
        ArrayList<Object[]> rows = new ArrayList<>();
        String[] columns;
        if (isWeb()) {
            try (PreparedStatement stm = prepare(sql, args); ResultSet rs = stm.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                columns = new String[md.getColumnCount()];
                for (int i = 0; i < columns.length; i++)
                    columns[i] = md.getColumnLabel(i + 1);
                while (rs.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = rs.getObject(i + 1);
                        if (row[i] instanceof Blob)
                            row[i] = ((Blob) row[i]).getBytes(1, (int) ((Blob) row[i]).length());
                    }
                    rows.add(row);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            String[] selection = new String[args.length];
            for (int i = 0; i < args.length; i++)
                selection[i] = String.valueOf(args[i]);
            try (Cursor c = db.rawQuery(sql, selection)) {
                columns = c.getColumnNames();
                while (c.moveToNext()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        int type = c.getType(i);
                        if (type == Cursor.FIELD_TYPE_INTEGER) row[i] = c.getLong(i);
                        else if (type == Cursor.FIELD_TYPE_FLOAT) row[i] = c.getDouble(i);
                        else if (type == Cursor.FIELD_TYPE_STRING) row[i] = c.getString(i);
                        else if (type == Cursor.FIELD_TYPE_BLOB) row[i] = c.getBlob(i);
                    }
                    rows.add(row);
                }
            }
        }
        return new ArbDbCursor(columns, rows);
    }

    private PreparedStatement prepare(String sql, Object[] args) throws Exception {
        PreparedStatement stm = web.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            stm.setObject(i + 1, args[i]);
        return stm;
    }

    public synchronized void execSQL(String sql, Object... args) {
        if (isWeb()) {
            try (PreparedStatement stm = prepare(sql, args)) {
                stm.executeUpdate();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else
            db.execSQL(sql, args);
    }

    public boolean execute(String sql) {
        execSQL(sql);
        return true;
    }

    public ArbDbStatement compileStatement(String sql) {
        return new ArbDbStatement(this, sql);
    }

    private ArbDbCursor getValue(String field, String table, String where, Object[] args) {
        return rawQuery(" select " + field + " as Value from " + table +
                (where.trim().equals("") ? "" : " where " + where), args);
    }

    public int getCount(String table, String where, Object... args) {
        return getValue("count(*)", table, where, args).getInt("Value");
    }

    public int getValueMax(String table, String field, String where, Object... args) {
        return getValue("max(" + field + ")", table, where, args).getInt("Value");
    }

    public String getValueStr(String table, String field, String where, String def, Object... args) {
        ArbDbCursor c = getValue(field, table, where, args);
        return c.isAfterLast() ? def : c.getStr("Value");
    }

    public String getValueGuid(String table, String field, String where, Object... args) {
        ArbDbCursor c = getValue(field, table, where, args);
        return c.isAfterLast() ? ArbSQLGlobal.zeroGuid : c.getGuid("Value");
    }

    /** The server's version as one number: 10.11.19 gives 101119. */
    public int getVersion() {
        String[] parts = rawQuery(isWeb() ? " select version() as Value " : " select sqlite_version() as Value ")
                .getStr("Value").split("[^0-9]+");
        return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
    }

    /** Sets IsImage of the table's rows that have a picture in images. */
    public void updateImages(String table, boolean isImage) {
        execSQL(" update " + table + " set IsImage = ? where GUID in (select GUID from images) ", isImage ? 1 : 0);
    }
}
