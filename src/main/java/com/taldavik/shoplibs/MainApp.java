package com.taldavik.shoplibs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mhm.arbsqlserver.ArbDbCursor;
import com.mhm.arbsqlserver.ArbDbSQL;
import com.mhm.arbsqlserver.ArbSQLClass;
import com.mhm.arbsqlserver.ArbSQLGlobal;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The start: opens the local database, connects to the shop's server and shows the gallery and the groups. */
public class MainApp extends BaseActivity {
    /**
     * Recreated by each reloadMain, after the previous one is destroyed.
     */
    private AdapterGroups adapter;
    /**
     * Replaced as a whole by loadGallery, so reloadMain sees either the old rows or the new ones.
     */
    private AppClass.TListRow[] gallery = new AppClass.TListRow[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        try {
            // Global.act is set first because showMes and setLogin go through it.
            Global.act = this;
            // Settings load before the network starts, since login state and server options come
            // from them.
            Setting.load(this);
            openDatabase();
            setTitleBar(getString(R.string.app_name));
            // This replaces the finish listener that setTitleBar just attached, so it must come
            // after setTitleBar.
            findViewById(R.id.linearMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });
            // The network is built only after openDatabase has set Global.con, which it receives.
            Sync.network = new UpdateNetwork(this, Global.con);
            Sync.network.syncStart();
        } catch (Exception e) {
            Global.addError("Error100", e);
        }
    }

    /** Opens the local database and makes its tables (res/raw/shop.sql) where they are absent. */
    private void openDatabase() throws Exception {
        // Connection type 0 with database shop.db names the local store the whole app reads
        // through Global.con.
        ArbSQLClass.TConnection conLocal = new ArbSQLClass.TConnection(0);
        conLocal.database = "shop.db";
        Global.con = new ArbDbSQL(this, conLocal, true);
        Global.con.open();
        InputStream in = getResources().openRawResource(R.raw.shop);
        // The script is cut at each ";" and blank pieces are skipped, so no statement in it may
        // contain a semicolon of its own.
        for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";"))
            if (!sql.trim().equals(""))
                Global.con.execSQL(sql);
        in.close();
    }

    /** Reads the local gallery with its pictures; runs off the UI thread. */
    public void loadGallery() {
        ArbDbCursor c = Global.con.rawQuery(
                " select Gallery.GUID, MaterialGUID, " + Global.getFieldName1() + " as Name, Images.Data from Gallery " +
                        " left join Images on Images.GUID = Gallery.GUID " +
                        " where IsView = 1 order by Ord, Number ");
        // The array is sized from the cursor's row count; each picture is decoded here, and bmp
        // stays null for a row with no image.
        AppClass.TListRow[] rows = new AppClass.TListRow[c.getCountRow()];
        for (int i = 0; !c.isAfterLast(); c.moveToNext(), i++) {
            rows[i] = new AppClass.TListRow();
            rows[i].GUID = c.getStr("GUID");
            rows[i].MatGUID = c.getStr("MaterialGUID");
            rows[i].name = c.getStr("Name");
            rows[i].bmp = c.getBitmap("Data");
        }
        c.close();
        // The finished array is assigned in one step, only after every row is read.
        gallery = rows;
    }

    /** Shows the gallery strip, the top-level groups and the customer. */
    public void reloadMain() {
        LinearLayout linearGallery = findViewById(R.id.linearGallery);
        linearGallery.removeAllViews();
        for (final AppClass.TListRow row : gallery) {
            View box = getLayoutInflater().inflate(R.layout.box_branches, linearGallery, false);
            ((TextView) box.findViewById(R.id.textName)).setText(row.name);
            ImageView imageView = box.findViewById(R.id.imageView);
            if (row.bmp != null)
                imageView.setImageBitmap(row.bmp);
            else
                imageView.setImageResource(R.drawable.company);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The material GUID is wrapped in quotes as a one-item list; MatsActivity
                    // strips the quotes before binding it.
                    Global.showMatsActivity(MainApp.this, row.name, "", "", "", "'" + row.MatGUID + "'");
                }
            });
            linearGallery.addView(box);
        }
        // The old adapter's pictures are recycled before it is dropped.
        if (adapter != null)
            adapter.destroy();
        // The zero GUID is passed as the parent, which yields the top-level groups.
        adapter = new AdapterGroups(this, ArbSQLGlobal.zeroGuid);
        ((ListView) findViewById(R.id.listGroups)).setAdapter(adapter);
        reloadUser();
    }

    private void reloadUser() {
        TextView textUser = findViewById(R.id.textUser);
        if (Setting.customerGUID.equals(""))
            textUser.setText(R.string.guest);
        else
            textUser.setText(Global.userInfo.name);
    }

    /** Called by checkLogin off the UI thread with the logged-in customer. */
    public void setLogin(AppClass.TUserInfo info) {
        // userInfo is replaced at once; only the redraw is posted to the UI thread.
        Global.userInfo = info;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadUser();
            }
        });
    }

    /** Forgets the customer. */
    public void clickLogout(boolean isStart) {
        Global.addMes("clickLogout, isStart: " + isStart);
        // The saved customer GUID is cleared both in memory and in the preferences.
        Setting.setCustomerGUID("");
        Global.userInfo = new AppClass.TUserInfo();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadUser();
            }
        });
    }

    private void showMenu() {
        // Read when the menu opens, so a login or logout made after that is not reflected until it
        // reopens.
        final boolean isLogin = !Setting.customerGUID.equals("");
        String[] items = {getString(isLogin ? R.string.logout : R.string.login),
                getString(R.string.register), getString(R.string.branches)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is logout or login depending on state, item 1 is register, and any other
                // item is branches.
                if (which == 0 && isLogin)
                    clickLogout(false);
                else if (which == 0)
                    new AppLogin(MainApp.this);
                else if (which == 1)
                    startActivity(new Intent(MainApp.this, RegisterActivity.class));
                else
                    startActivity(new Intent(MainApp.this, BranchesActivity.class));
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 with RESULT_OK carries a scanned barcode, which becomes both the title and the
        // barcode filter.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String barcode = data.getStringExtra("barcode");
            Global.showMatsActivity(this, barcode, "", "", barcode, "");
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null)
            adapter.destroy();
        super.onDestroy();
    }
}
