/*
 * Holds the state the screens share: the local database, the main activity and the current user.
 * MainApp.onCreate sets act and con before anything else uses them. The helpers here log, show
 * messages, build GUIDs, copy pictures from the server and open the materials screen.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.mhm.arbsqlserver.ArbDbCursor;
import com.mhm.arbsqlserver.ArbDbSQL;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class Global {
    public static ArbDbSQL con;
    public static MainApp act;
    public static AppClass.TUserInfo userInfo = new AppClass.TUserInfo();

    public static void addError(String code, Exception ex) {
        Log.e("Shop", code, ex);
    }

    public static void addMes(String mes) {
        Log.i("Shop", mes);
    }

    /**
     * The toast is posted through act, so showMes can be called from any thread once act is set.
     */
    public static void showMes(final int id) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, id, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** "Name" where the device's language is Arabic or Persian, else "LatinName". */
    public static String getFieldName1() {
        String language = Locale.getDefault().getLanguage();
        // For example, "ar" gives "Name" and "en" gives "LatinName"; the result is used both as a
        // column name and to choose TGroupRow's name.
        if (language.equals("ar") || language.equals("fa"))
            return "Name";
        return "LatinName";
    }

    public static void freeBitmap(Bitmap bmp) {
        bmp.recycle();
    }

    /**
     * Returns the Base64 text of the UTF-8 bytes, which decodes straight back; NO_WRAP keeps it on
     * one line.
     */
    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** Copies the picture of guid from the server's images into the local Images. */
    public static void downloadImage(String guid, boolean isReload) {
        try {
            // Unless isReload is set, a picture already held locally is kept and the server is not
            // asked.
            if (!isReload && con.getCount("Images", "GUID = ?", guid) > 0)
                return;
            ArbDbCursor c = Sync.network.conExport.rawQuery(" select Data from images where GUID = ? ", guid);
            // The local copy is replaced only when the server has a row, using delete then insert
            // so one row stays per GUID.
            if (!c.isAfterLast()) {
                con.execSQL(" delete from Images where GUID = ? ", guid);
                con.execSQL(" insert into Images (GUID, Data) values (?, ?) ", guid, c.getBlob("Data"));
            }
            c.close();
        } catch (Exception ex) {
            // Failures are logged and swallowed, so a caller looping over many GUIDs carries on.
            addError("Error011", ex);
        }
    }

    public static void reloadStyleTitle(Dialog dialog) {
        TextView textTitle = dialog.findViewById(R.id.textTitle);
        textTitle.setBackgroundResource(R.color.bord_button);
        textTitle.setTextColor(Color.WHITE);
    }

    /**
     * MatsActivity calls equals on all five extras, so unused ones must be "" rather than null.
     */
    public static void showMatsActivity(Activity activity, String name, String groupGUID, String text,
                                        String barcode, String listGUID) {
        Intent intent = new Intent(activity, MatsActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("groupGUID", groupGUID);
        intent.putExtra("text", text);
        intent.putExtra("barcode", barcode);
        intent.putExtra("listGUID", listGUID);
        activity.startActivity(intent);
    }
}
