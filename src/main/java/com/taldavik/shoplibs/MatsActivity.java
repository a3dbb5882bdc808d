/*
 * Builds a SQL filter from the intent's group, text, barcode and GUID list, keeping the arguments
 * in step with its ? marks. A worker thread first syncs matching materials from the server and
 * fetches their pictures. It then builds AdapterMats on the UI thread with the same filter. The
 * progress dialog closes whether this succeeds or fails.
 */
package com.taldavik.shoplibs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.mhm.arbsqlserver.ArbDbCursor;
import com.mhm.arbsqlserver.ArbSQLGlobal;

import java.util.ArrayList;

/**
 * The materials of a group, of a searched text, of a barcode or of a list of GUIDs: brought from
 * the server, then listed from the local Materials; a tap puts one into the cart.
 */
public class MatsActivity extends BaseActivity {
    private AdapterMats adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        Bundle bundle = getIntent().getExtras();
        setTitleBar(bundle.getString("name"));
        final String groupGUID = bundle.getString("groupGUID");
        final String text = bundle.getString("text");
        final String barcode = bundle.getString("barcode");
        final String listGUID = bundle.getString("listGUID");

        // Every filter starts with IsView = 1, so later parts can always begin with "and".
        String where = " where IsView = 1 ";
        final ArrayList<Object> args = new ArrayList<>();
        // An empty or zero group GUID means no group filter.
        if (!groupGUID.equals("") && !groupGUID.equals(ArbSQLGlobal.zeroGuid)) {
            where += " and GroupGUID = ? ";
            args.add(groupGUID);
        }
        if (!barcode.equals("")) {
            where += " and ? in (Barcode, Barcode2, Barcode3, Barcode4, Barcode5) ";
            args.add(barcode);
        }
        // The pattern is added twice because it fills two ? marks; for example "tea" binds "%tea%"
        // to both Name and LatinName.
        if (!text.equals("")) {
            where += " and (Name like ? or LatinName like ?) ";
            args.add("%" + text + "%");
            args.add("%" + text + "%");
        }
        // For example, "'a', 'b'" yields "?, ?" bound to a and b, with quotes and spaces stripped
        // from each item.
        if (!listGUID.equals("")) {
            String marks = "";
            for (String guid : listGUID.split(",")) {
                marks += marks.equals("") ? "?" : ", ?";
                args.add(guid.replace("'", "").trim());
            }
            where += " and Materials.GUID in (" + marks + ") ";
        }
        // A final copy of the filter so the worker thread and the UI runnable can use it.
        final String filter = where;

        final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.login_wait), true);
        new Thread() {
            public void run() {
                try {
                    // Materials are synced first so the local query below sees them.
                    Sync.network.syncMaterials(groupGUID, text, barcode, listGUID);
                    // Appending "and" is valid here because filter always contains a where clause.
                    ArbDbCursor c = Global.con.rawQuery(" select GUID from Materials " + filter +
                            " and IsImage = 1 ", args.toArray());
                    for (; !c.isAfterLast(); c.moveToNext())
                        Global.downloadImage(c.getStr("GUID"), false);
                    c.close();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ListView list = findViewById(R.id.listView);
                            // The adapter reruns the same filter with the same arguments, now
                            // including the synced rows.
                            adapter = new AdapterMats(MatsActivity.this, list, filter, args.toArray());
                            list.setAdapter(adapter);
                        }
                    });
                } catch (Exception e) {
                    Global.addError("Error110", e);
                } finally {
                    // Cancelled in finally, so the dialog closes even after an error.
                    progress.cancel();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null)
            adapter.destroy();
        super.onDestroy();
    }
}
