/*
 * Copies the shop catalogue and settings from a remote web database into the local database, and
 * sends orders, payments, registrations and logins back to it. The constructor opens the remote
 * connection `conExport`, and every remote call afterwards goes through it, while local reads and
 * writes use `con` or `Global.con`. `syncStart` runs settings, gallery, groups and branches in
 * that order on a worker thread, then reloads the main screen and checks the saved login. Sending
 * an order builds remote order rows from the local cart in `ShopItems`, then moves the cart into
 * `HistoryItems`. Network work runs on background threads under a progress dialog, and results
 * reach the screen through `runOnUiThread`.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.app.ProgressDialog;

import com.mhm.arbactivity.ArbCompatActivity;
import com.mhm.arbsqlserver.ArbDbCursor;
import com.mhm.arbsqlserver.ArbDbSQL;
import com.mhm.arbsqlserver.ArbDbStatement;
import com.mhm.arbsqlserver.ArbSQLClass;
import com.mhm.arbsqlserver.ArbSQLGlobal;

import java.util.ArrayList;
import java.util.Collections;

public class UpdateNetwork {
    /**
     * Local database handle from the constructor; the sync methods empty and refill its Gallery,
     * Groups, Branches and Materials tables.
     */
    public ArbDbSQL con;
    /**
     * Activity used as the context for the remote connection and the sync progress dialog.
     */
    private ArbCompatActivity act;
    /**
     * Remote connection created by `openConnectionShop`; every remote query and insert in this
     * class goes through it.
     */
    public ArbDbSQL conExport;

    /**
     * Builds a Web-type connection from the company settings in `TypeApp.typeCompany`, opens it
     * and tells the user whether it connected. It returns the new connection even when `open()`
     * fails, so callers get an object either way. Each call replaces `conExport`.
     */
    public ArbDbSQL openConnectionShop() {
        ArbSQLClass.TConnection conServer = new ArbSQLClass.TConnection(0);
        conServer.type = ArbSQLClass.TypeSQL.Web;
        conServer.server = TypeApp.typeCompany.serverWeb;
        conServer.database = TypeApp.typeCompany.databaseWeb;
        conServer.username = TypeApp.typeCompany.usernameWeb;
        // The stored web password goes through `Global.encrypt` before it is handed to the
        // connection.
        conServer.password = Global.encrypt(TypeApp.typeCompany.passwordWeb);
        conExport = new ArbDbSQL(act, conServer, true);
        // The result only chooses which message to show; it does not change the return value.
        if (conExport.open())
            Global.showMes(R.string.successful_connection_to_the_server);
        else
            Global.showMes(R.string.no_connection_to_the_server);

        return conExport;
    }

    /**
     * Opens the remote connection at once, so `conExport` is set before any other method here can
     * run.
     */
    public UpdateNetwork(ArbCompatActivity act_, ArbDbSQL con_) {
        act = act_;
        con = con_;
        openConnectionShop();
    }

    public int getVersion() {
        return conExport.getVersion();
    }

    /**
     * Asks the remote connection to update images for three named categories, one after another.
     */
    public void updateImages() {
        conExport.updateImages("gallery", true);
        conExport.updateImages("groups", true);
        conExport.updateImages("mats", true);
    }

    /**
     * Runs a full catalogue sync on a background thread while a modal wait dialog blocks the
     * screen.
     */
    public void syncStart() {
        // پنجره انتظار نمایش داده شود
        final ProgressDialog dialogWait =
                ProgressDialog.show(act, "",
                        act.getString(R.string.login_wait), true);

        Thread t = new Thread() {
            public void run() {
                try {
                    // Settings go first because `syncOptions` may empty the local Gallery and
                    // Groups tables; the calls that follow refill them in the same pass.
                    syncOptions();

                    // Each sync method catches its own exceptions, so a failure in one still lets
                    // the next ones run.
                    syncGallery();
                    syncGroups(); // بعد از گالری
                    syncBranches();

                    // Called on the worker thread, after all tables have been refilled.
                    Global.act.loadGallery();

                    // The main screen reload and the login check are posted to the UI thread,
                    // after the local data is in place.
                    Global.act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Global.act.reloadMain();
                                // `checkLogin` starts its own thread, so this call returns at
                                // once.
                                checkLogin(Global.act, true);
                            } catch (Exception ex) {
                                Global.addError("Error019", ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Global.addError("Error019", ex);
                } finally {
                    // Runs whether or not the sync succeeded. The posted UI work may therefore run
                    // after the dialog has already closed.
                    dialogWait.cancel();
                }
            }// void run()

        };
        t.start();
    }

    /**
     * Copies every remote option row into `Setting` as a key/value string, then reloads the web
     * settings from those values.
     */
    private void syncOptions() {
        try {

            ArbDbCursor cu = conExport.rawQuery(
                    " select KeyName, Name" +
                            " from options");

            // Reading starts at the cursor's position as returned by `rawQuery`; no `moveToFirst`
            // is called here.
            while (!cu.isAfterLast()) {
                Setting.setStr(cu.getStr("KeyName"), cu.getStr("Name"));
                cu.moveToNext();
            }
            cu.close();

            // This must follow the copy loop so that `Setting.webUpdateImageGUID` reflects the
            // values just stored.
            Setting.reloadSettingWeb();

            Global.addMes("webUpdateImageGUID: " + Setting.webUpdateImageGUID);
            Global.addMes("getUpdateImageGUID: " + Setting.getUpdateImageGUID());
            // When the web image marker differs from the locally saved one, all cached gallery,
            // group and image rows are dropped so they download again.
            if (!Setting.webUpdateImageGUID.equals(Setting.getUpdateImageGUID())) {
                Global.addMes("******************restartSettingAll");
                restartSettingAll();
            }
        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Static and works on `Global.con` rather than an instance's `con`, so it can be called
     * without an `UpdateNetwork` object.
     */
    public static void restartSettingAll() {
        try {
            // Removes local Gallery, Groups and Images rows; the following sync calls repopulate
            // Gallery and Groups.
            Global.con.execute(
                    "delete from Gallery");
            Global.con.execute(
                    "delete from Groups");
            Global.con.execute(
                    "delete from Images");
            // Saves the new marker so the next `syncOptions` comparison matches and the tables are
            // not cleared again.
            Setting.setUpdateImageGUID();
            Global.addMes("Restart Images");
        } catch (Exception ex) {
            Global.addError("Error134", ex);
        }
    }

    /**
     * Replaces the local Gallery table with the remote visible gallery rows, ordered by Number.
     */
    private void syncGallery() {
        try {
            ArbDbCursor cu = conExport.rawQuery(
                    " select * from gallery " +
                            " where (IsView = 1) " +
                            " order by Number ");
            // The remote query runs before this delete, so if the query throws, the catch is
            // reached before local rows are lost.
            con.execute(
                    " delete from Gallery");

            while (!cu.isAfterLast()) {
                String guid = cu.getGuid("GUID");
                int number = cu.getInt("Number");
                String name = cu.getStr("Name");
                String latinName = cu.getStr("LatinName");
                String materialGUID = cu.getGuid("MaterialGUID");
                int ord = cu.getInt("Ord");
                boolean isView = cu.getBool("IsView");
                boolean isImage = cu.getBool("IsImage");

                // A new statement is compiled for each row, and its eight placeholders are bound
                // in the listed column order.
                ArbDbStatement stm = con.compileStatement(
                        " insert into Gallery " +
                                " (GUID, Number, Name, LatinName, MaterialGUID, Ord, IsView, IsImage) " +
                                " values (?, ?, ?, ?, ?, ?, ?, ?) ");
                stm.bindStr(1, guid);
                stm.bindInt(2, number);
                stm.bindStr(3, name);
                stm.bindStr(4, latinName);
                stm.bindStr(5, materialGUID);
                stm.bindInt(6, ord);
                stm.bindBool(7, isView);
                stm.bindBool(8, isImage);
                stm.executeInsert();
                // Unlike groups and branches, gallery images are requested for every row, whatever
                // its IsImage value.
                Global.downloadImage(guid, false);
                cu.moveToNext();
            }
            cu.close();

        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Replaces the local Groups table with the remote visible groups, ordered by Number, and logs
     * each group's image flag.
     */
    private void syncGroups() {
        try {
            ArbDbCursor cu = conExport.rawQuery(
                    " select * from groups " +
                            " where (IsView = 1) " +
                            " order by Number ");
            // Same order as the gallery sync: the remote query runs first, then the local table is
            // emptied.
            con.execute(
                    " delete from Groups");

            while (!cu.isAfterLast()) {
                String guid = cu.getGuid("GUID");
                int number = cu.getInt("Number");
                String name = cu.getStr("Name");
                String latinName = cu.getStr("LatinName");
                String parentGUID = cu.getGuid("ParentGUID");
                int ord = cu.getInt("Ord");
                int matsCells = cu.getInt("MaterialsCells");
                boolean isView = cu.getBool("IsView");
                boolean isImage = cu.getBool("IsImage");

                // MaterialsCells is bound at position 5, before ParentGUID, matching the column
                // list rather than the order the fields were read.
                ArbDbStatement stm = con.compileStatement(
                        " insert into Groups " +
                                " (GUID, Number, Name, LatinName, MaterialsCells, ParentGUID, Ord, IsView, IsImage) " +
                                " values (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                if (isImage)
                    Global.addMes(name + ": true");
                else
                    Global.addMes(name + ": false");

                stm.bindStr(1, guid);
                stm.bindInt(2, number);
                stm.bindStr(3, name);
                stm.bindStr(4, latinName);
                stm.bindInt(5, matsCells);
                stm.bindStr(6, parentGUID);
                stm.bindInt(7, ord);
                stm.bindBool(8, isView);
                stm.bindBool(9, isImage);
                stm.executeInsert();
                // An image is downloaded only for groups flagged IsImage.
                if (isImage)
                    Global.downloadImage(guid, false);

                cu.moveToNext();
            }
            cu.close();

        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Replaces the local Branches table with every remote branch; no IsView filter is applied, so
     * inactive branches are copied too, with their IsActive flag.
     */
    private void syncBranches() {
        try {
            ArbDbCursor cu = conExport.rawQuery(
                    " select * from branches " +
                            " order by Number ");
            // The remote query runs first, then the local table is emptied.
            con.execute(
                    " delete from Branches");

            while (!cu.isAfterLast()) {
                String guid = cu.getGuid("GUID");
                boolean isImage = cu.getBool("IsImage");

                ArbDbStatement stm = con.compileStatement(
                        " insert into Branches " +
                                " (GUID, Number, Name, LatinName, Address, Email, Phone, Mobile, Notes, Latitude, Longitude, Ord, IsActive, IsImage) " +
                                " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                stm.bindStr(1, guid);
                stm.bindInt(2, cu.getInt("Number"));
                stm.bindStr(3, cu.getStr("Name"));
                stm.bindStr(4, cu.getStr("LatinName"));
                stm.bindStr(5, cu.getStr("Address"));
                stm.bindStr(6, cu.getStr("Email"));
                stm.bindStr(7, cu.getStr("Phone"));
                stm.bindStr(8, cu.getStr("Mobile"));
                stm.bindStr(9, cu.getStr("Notes"));
                // Latitude and Longitude are stored as doubles here, while `sendRegisterLive`
                // passes them in as strings.
                stm.bindDouble(10, cu.getDouble("Latitude"));
                stm.bindDouble(11, cu.getDouble("Longitude"));
                stm.bindInt(12, cu.getInt("Ord"));
                stm.bindBool(13, cu.getBool("IsActive"));
                stm.bindBool(14, isImage);
                stm.executeInsert();
                // The image is fetched only when the branch row has IsImage set.
                if (isImage)
                    Global.downloadImage(guid, false);

                cu.moveToNext();
            }
            cu.close();

        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Shortcut with no text, barcode or list filter, so every visible material in the group is
     * fetched without a row limit.
     */
    public void syncMaterials(String groupGUID) {
        syncMaterials(groupGUID, "", "", "");
    }

    /**
     * Fetches visible remote materials matching the given filters and upserts each one into the
     * local Materials table. Other local materials are left alone. An empty string turns off each
     * filter; `groupGUID` also turns off its filter when it equals the zero GUID.
     */
    public void syncMaterials(String groupGUID, String text, String barcode, String listGUID) {
        try {
            // A left join keeps materials that have no description, and Coalesce turns their
            // missing ID into 0.
            String qry =
                    " select mats.*, Coalesce(description.ID, 0) as descriptionID from mats " +
                            " left join description on description.MatGUID = mats.GUID " +
                            " where (IsView = 1) ";
            ArrayList<Object> args = new ArrayList<>();
            // The group filter rebuilds the query instead of appending to it. It is applied first,
            // so the later `+=` clauses still follow a `where` clause.
            if (!groupGUID.equals("") && !groupGUID.equals(ArbSQLGlobal.zeroGuid))
                qry = " select mats.*, Coalesce(description.ID, 0) as descriptionID from mats " +
                        " left join description on description.MatGUID = mats.GUID " +
                        " where (IsView = 1) " +
                        " and (GroupGUID = '" + groupGUID + "') ";

            // One barcode value is checked against all five barcode columns, so five identical
            // arguments are added to match the five placeholders.
            if (!barcode.equals("")) {
                qry +=
                        " and (Barcode = ? " +
                                "or Barcode2 = ? " +
                                "or Barcode3 = ? " +
                                "or Barcode4 = ? " +
                                "or Barcode5 = ?) ";
                // Arguments are added in the same order their placeholders appear: barcode first,
                // then text. `listGUID` adds no placeholders, so the order holds whatever filters
                // are combined.
                Collections.addAll(args, barcode, barcode, barcode, barcode, barcode);
            }
            // `listGUID` is inserted verbatim inside `IN (...)`, so the caller must pass it
            // already formatted as a SQL value list.
            if (!listGUID.equals(""))
                qry += " and (GUID in (" + listGUID + "))";
            // Matches the text anywhere in either name. For example, text "tea" adds the arguments
            // "%tea%" and "%tea%".
            if (!text.equals("")) {
                qry += " and ((Name like ?) or (LatinName like ?)) ";
                Collections.addAll(args, "%" + text + "%", "%" + text + "%");
            }

            qry += " order by ord, Number DESC";
            // Only text or barcode searches are capped at 50 rows; group and list fetches return
            // everything.
            if (!text.equals("") || !barcode.equals(""))
                qry += " LIMIT 50 ";

            ArbDbCursor cu = conExport.rawQuery(qry, args.toArray());

            while (!cu.isAfterLast()) {
                String GUID = cu.getGuid("GUID");
                int Number = cu.getInt("Number");
                String Name = cu.getStr("Name");
                String LatinName = cu.getStr("LatinName");
                int DefUnit = cu.getInt("DefUnit");
                double Consumer = cu.getDouble("Price");
                double Consumer2 = cu.getDouble("Price2");
                double Consumer3 = cu.getDouble("Price3");
                double Consumer4 = cu.getDouble("Price4");
                double Consumer5 = cu.getDouble("Price5");
                double Offer = cu.getDouble("Offer");
                double Offer2 = cu.getDouble("Offer2");
                double Offer3 = cu.getDouble("Offer3");
                double Offer4 = cu.getDouble("Offer4");
                double Offer5 = cu.getDouble("Offer5");
                double Wholesale = cu.getDouble("Wholesale");
                double Wholesale2 = cu.getDouble("Wholesale2");
                double Wholesale3 = cu.getDouble("Wholesale3");
                double Wholesale4 = cu.getDouble("Wholesale4");
                double Wholesale5 = cu.getDouble("Wholesale5");
                String Barcode = cu.getStr("Barcode");
                String Barcode2 = cu.getStr("Barcode2");
                String Barcode3 = cu.getStr("Barcode3");
                String Barcode4 = cu.getStr("Barcode4");
                String Barcode5 = cu.getStr("Barcode5");
                String Unity = cu.getStr("Unity");
                String Unit2 = cu.getStr("Unit2");
                String Unit3 = cu.getStr("Unit3");
                String Unit4 = cu.getStr("Unit4");
                String Unit5 = cu.getStr("Unit5");
                double Unit2Fact = cu.getDouble("Unit2Fact");
                double Unit3Fact = cu.getDouble("Unit3Fact");
                double Unit4Fact = cu.getDouble("Unit4Fact");
                double Unit5Fact = cu.getDouble("Unit5Fact");
                String Size = cu.getStr("Size");
                String GroupGUID = cu.getGuid("GroupGUID");
                String Notes = cu.getStr("Notes");
                // The coalesced description ID is above 0 only when a description row joined, so
                // IsDesc is false for materials without one.
                boolean IsDesc = cu.getInt("DescriptionID") > 0;
                int ord = cu.getInt("Ord");
                boolean IsView = cu.getBool("IsView");
                boolean IsImage = cu.getBool("IsImage");

                // The remote Price to Price5 columns are stored locally as Consumer to Consumer5.
                // The 41 placeholders follow the column list exactly.
                ArbDbStatement stm = con.compileStatement(
                        " insert into Materials " +
                                " (GUID, Number, Name, LatinName, DefUnit, Consumer, Consumer2, Consumer3, Consumer4, Consumer5, Offer, Offer2, Offer3, Offer4, Offer5, Wholesale, Wholesale2, Wholesale3, Wholesale4, Wholesale5, Barcode, Barcode2, Barcode3, Barcode4, Barcode5, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Size, GroupGUID, Notes, Ord, IsView, IsDesc, IsImage) " +
                                " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

                // Deleting by GUID before the insert makes each row an upsert. If the join returns
                // a material twice, the second copy replaces the first, leaving one local row.
                con.execSQL(" delete from Materials Where GUID = '" + GUID + "'");

                stm.bindStr(1, GUID);
                stm.bindInt(2, Number);
                stm.bindStr(3, Name);
                stm.bindStr(4, LatinName);
                stm.bindInt(5, DefUnit);
                stm.bindDouble(6, Consumer);
                stm.bindDouble(7, Consumer2);
                stm.bindDouble(8, Consumer3);
                stm.bindDouble(9, Consumer4);
                stm.bindDouble(10, Consumer5);
                stm.bindDouble(11, Offer);
                stm.bindDouble(12, Offer2);
                stm.bindDouble(13, Offer3);
                stm.bindDouble(14, Offer4);
                stm.bindDouble(15, Offer5);
                stm.bindDouble(16, Wholesale);
                stm.bindDouble(17, Wholesale2);
                stm.bindDouble(18, Wholesale3);
                stm.bindDouble(19, Wholesale4);
                stm.bindDouble(20, Wholesale5);
                stm.bindStr(21, Barcode);
                stm.bindStr(22, Barcode2);
                stm.bindStr(23, Barcode3);
                stm.bindStr(24, Barcode4);
                stm.bindStr(25, Barcode5);
                stm.bindStr(26, Unity);
                stm.bindStr(27, Unit2);
                stm.bindStr(28, Unit3);
                stm.bindStr(29, Unit4);
                stm.bindStr(30, Unit5);
                stm.bindDouble(31, Unit2Fact);
                stm.bindDouble(32, Unit3Fact);
                stm.bindDouble(33, Unit4Fact);
                stm.bindDouble(34, Unit5Fact);
                stm.bindStr(35, Size);
                stm.bindStr(36, GroupGUID);
                stm.bindStr(37, Notes);
                stm.bindInt(38, ord);
                stm.bindBool(39, IsView);
                stm.bindBool(40, IsDesc);
                stm.bindBool(41, IsImage);
                stm.executeInsert();

                cu.moveToNext();
            }
            cu.close();
        } catch (Exception ex) {
            Global.addError("Error019", ex);
        }
    }

    /**
     * Checks the saved customer on a background thread and either logs them in with fresh remote
     * data or logs them out. `isStart` is passed through to `clickLogout`. The `mainApp` callbacks
     * are invoked from this worker thread.
     */
    public void checkLogin(final MainApp mainApp, final boolean isStart) {
        Thread t = new Thread() {
            public void run() {
                try {
                    // No saved customer, empty or the zero GUID, means logout without contacting
                    // the server.
                    if (Setting.customerGUID.equals(ArbSQLGlobal.zeroGuid) ||
                            Setting.customerGUID.equals("")) {
                        mainApp.clickLogout(isStart);
                    } else {
                        // Only an active customer with the saved GUID counts; a missing or
                        // inactive customer falls through to logout.
                        String qry =
                                " select * from customers " +
                                        " where (GUID = '" + Setting.customerGUID + "') " +
                                        " and (IsActive = 1) ";
                        ArbDbCursor cu = conExport.rawQuery(qry);
                        if (!cu.isAfterLast()) {
                            AppClass.TUserInfo info = new AppClass.TUserInfo();

                            info.name = cu.getStr("Name");
                            info.latinName = cu.getStr("LatinName");
                            info.address1 = cu.getStr("Address");
                            info.address2 = cu.getStr("Address2");
                            // Mobile is preferred, and Phone is used only when Mobile is empty.
                            info.phone = cu.getStr("Mobile");
                            if (info.phone.equals(""))
                                info.phone = cu.getStr("Phone");
                            info.email = cu.getStr("Email");

                            // DefPrice is read only for wholesale-priced companies; otherwise
                            // `defPrice` keeps whatever `TUserInfo` starts with. `sendOrderLive`
                            // later treats a value of 1 as wholesale pricing.
                            if (TypeApp.typeCompany.isPriceWholesale)
                                info.defPrice = cu.getInt("DefPrice");
                            Global.addMes("DefPrice: " + Integer.toString(info.defPrice));

                            mainApp.setLogin(info);
                        } else
                            mainApp.clickLogout(isStart);
                        cu.close();
                    }
                } catch (Exception ex) {
                    Global.addError("Error028", ex);
                }
            }
        };
        t.start();
    }

    /**
     * Sends the local cart as a remote order on a background thread. The activity is closed only
     * when `sendOrderLive` reports success; on failure the dialog just closes.
     */
    public void sendOrder(final Activity activity, final String custGUID, final String billGUID, final String notes, final int addressID, final int payType) {
        final ProgressDialog dialogWait =
                ProgressDialog.show(activity, "",
                        activity.getString(R.string.send_wait), true);

        Thread t = new Thread() {
            public void run() {
                try {
                    // A false result shows nothing here; `sendOrderLive` has already logged the
                    // error.
                    if (sendOrderLive(custGUID, billGUID, notes, addressID, payType))
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Global.showMes(R.string.send_successfully);
                                    activity.finish();
                                } catch (Exception ex) {
                                    Global.addError("Error021", ex);
                                }
                            }
                        });
                } catch (Exception ex) {
                    Global.addError("Error021", ex);
                } finally {
                    dialogWait.cancel();
                }
            }// void run()
        };
        t.start();
    }

    /**
     * Records a payment and then the order for the same bill. The activity closes only when both
     * succeed.
     */
    public void sendPayment(final Activity activity, final String custGUID, final String billGUID, final String reference, final double mn, final String notes, final int addressID, final int payType) {
        final ProgressDialog dialogWait =
                ProgressDialog.show(activity, "",
                        activity.getString(R.string.login_wait), true);

        Thread t = new Thread() {
            public void run() {
                try {
                    // `&&` short-circuits, so no order is sent if the payment insert fails. Once
                    // the payment exists, `sendOrderLive` finds its Reference under the same
                    // customer and bill and marks the order as paid.
                    if (sendPaymentLive(custGUID, billGUID, reference, mn) &&
                            sendOrderLive(custGUID, billGUID, notes, addressID, payType)) {

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Global.showMes(R.string.send_successfully);
                                    activity.finish();
                                } catch (Exception ex) {
                                    Global.addError("Error021", ex);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    Global.addError("Error021", ex);
                } finally {
                    dialogWait.cancel();
                }
            }// void run()
        };
        t.start();
    }

    /**
     * Creates a remote order header, copies each local cart line into remote order items, archives
     * the cart into `HistoryItems`, and finally enables the order. It returns false on any
     * exception or when the new order ID cannot be found.
     */
    private boolean sendOrderLive(String custGUID, String billGUID, String notes, int addressID, int payType) {
        try {
            // The same customer and bill filter is used to find a payment reference and, later,
            // the ID of the newly inserted order.
            String where = " CustGUID = '" + custGUID + "' and BillGUID = '" + billGUID + "' ";
            String reference = conExport.getValueStr("payments", "Reference", where, "");
            // A payment stored for this bill forces PayType 2 and adds its reference to the notes.
            // For example, notes "door 2" with reference "R1" become "door 2 / R1"; empty notes
            // become just "R1".
            if (!reference.equals("")) {
                payType = 2;
                if (notes.equals(""))
                    notes = reference;
                else
                    notes += " / " + reference;
            }

            // The header is inserted with IsEnable 0 and switched to 1 only after every item and
            // local step has finished. An order that fails partway therefore stays disabled.
            String qry = " insert into orders " +
                    " (CustGUID, Date, Notes, BillGUID, PayType, AddressID, IsEnable) " +
                    " values " +
                    " (?, ?, ?, ?, ?, ?, 0) ";
            conExport.execSQL(qry, custGUID, ArbSQLGlobal.getDateTimeNow(), notes, billGUID, payType, addressID);

            // The highest ID for this customer and bill is taken as the order just inserted. A
            // result of 0 means nothing matched, and no items are sent.
            int ID = conExport.getValueMax("orders", "ID", where);
            if (ID == 0) return false;

            // Reads the local cart, using `ShopItems.Unity` (0 to 4) to pick the matching price,
            // wholesale price, unit name and factor. For example, Unity 2 selects Consumer3,
            // Wholesale3, Unit3 and Unit3Fact, and any other value falls back to the base columns
            // with factor 1.
            qry = " select ShopItems.Number, ShopItems.GUID, MaterialGUID, Materials." + Global.getFieldName1() + " as Name, ShopItems.Qty, ShopItems.Notes " +
                    " , ShopItems.Unity as UnityID " +
                    " ,case ShopItems.Unity " +
                    "   When 1 then Materials.Consumer2 " +
                    "   When 2 then Materials.Consumer3 " +
                    "   When 3 then Materials.Consumer4 " +
                    "   When 4 then Materials.Consumer5 " +
                    "   else Materials.Consumer " +
                    " end as Price " +
                    " ,case ShopItems.Unity " +
                    "   When 1 then Materials.Wholesale2 " +
                    "   When 2 then Materials.Wholesale3 " +
                    "   When 3 then Materials.Wholesale4 " +
                    "   When 4 then Materials.Wholesale5 " +
                    "   else Materials.Wholesale " +
                    " end as Wholesale " +
                    " ,case ShopItems.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else Materials.Unity " +
                    " end as UnityName " +
                    " ,case ShopItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as Fact " +
                    " from ShopItems " +
                    " inner join Materials on Materials.GUID = MaterialGUID " +
                    " order by ShopItems.Number";

            // The cart and materials come from the local database via `Global.con`, not the remote
            // connection.
            ArbDbCursor cu = Global.con.rawQuery(qry);

            try {
                cu.moveToFirst();
                double qty;
                double pr;

                while (!cu.isAfterLast()) {
                    String matGUID = cu.getGuid("MaterialGUID");

                    // Quantity is converted to base units. For example, 3 items in a unit whose
                    // factor is 12 are sent as 36.
                    qty = cu.getDouble("Qty") * cu.getDouble("Fact");

                    // Customers whose `defPrice` is 1 are charged the wholesale price for the
                    // chosen unit; everyone else pays the consumer price.
                    if (Global.userInfo.defPrice == 1)
                        pr = cu.getDouble("Wholesale");
                    else
                        pr = cu.getDouble("Price");

                    int unit = cu.getInt("UnityID");
                    String notesItem = cu.getStr("Notes");

                    // Each cart line becomes one remote row under the new order ID, with its
                    // values written directly into the SQL text.
                    qry = " insert into orderitems " +
                            " (OrderID, MatGUID, Qty, Price, Unity, Notes) " +
                            " values " +
                            " (" + Integer.toString(ID) + ", " +
                            "'" + matGUID + "', " +
                            Double.toString(qty) + ", " +
                            Double.toString(pr) + ", " +
                            Integer.toString(unit) + ", " +
                            "'" + notesItem + "')";
                    conExport.execSQL(qry);

                    cu.moveToNext();
                }
            } finally {
                // The cursor is closed even when an insert throws partway through the loop.
                if (cu != null)
                    cu.close();
            }

            // Tags every cart line with this bill before the cart is copied into history.
            qry = " update ShopItems set BillGUID = '" + billGUID + "' ";
            Global.con.execSQL(qry);

            // History keeps only the most recent order: it is emptied and then refilled from the
            // current cart.
            Global.con.execSQL(" delete from HistoryItems ");

            qry = " insert into HistoryItems " +
                    " (Number, MaterialGUID, Qty, Unity, Notes, BillGUID, GUID) " +
                    " select Number, MaterialGUID, Qty, Unity, Notes, BillGUID, GUID from ShopItems ";
            Global.con.execSQL(qry);

            // The cart is emptied only after it has been copied into history.
            Global.con.execSQL(" delete from ShopItems ");

            // This final step marks the order as complete on the server.
            conExport.execSQL("update orders set IsEnable = 1 where ID = " + Integer.toString(ID));

            return true;
        } catch (Exception ex) {
            Global.addError("Error013", ex);
            return false;
        }
    }

    /**
     * Returns the state and notes of the first `statebill` row for the bill. If no row is found or
     * an error occurs, the returned object keeps its default values.
     */
    public AppClass.TStateWeb checkStateBill(String billGUID) {
        AppClass.TStateWeb stateWeb = new AppClass.TStateWeb();

        try {
            String qry = " select State, Notes from statebill " +
                    " where BillGUID = '" + billGUID + "' ";
            ArbDbCursor cu = conExport.rawQuery(qry);
            if (!cu.isAfterLast()) {
                stateWeb.state = cu.getInt("State");
                stateWeb.notes = cu.getStr("Notes");
            }
            cu.close();
        } catch (Exception ex) {
            Global.addError("Error028", ex);
        }
        return stateWeb;
    }

    /**
     * Returns the customer GUID when an active customer matches the password and any one of five
     * identifiers. It returns "1" when the login is found only among pending registrations and "2"
     * otherwise, including on error.
     */
    public String loginLive(String login, String password) {
        try {
            String where =
                    "(Email = ? " +
                            "or Name = ? " +
                            "or LatinName  = ? " +
                            "or Phone = ? " +
                            "or Mobile = ?) " +
                            "and (Password = ?) " +
                            "and (IsActive = 1) ";
            // The same login string fills all five identifier placeholders, followed by the
            // password.
            String guid = conExport.getValueGuid("customers", "GUID", where, login, login, login, login, login, password);
            // The zero GUID is the "not found" result, so only a real GUID is returned to the
            // caller.
            if (!guid.equals(ArbSQLGlobal.zeroGuid))
                return guid;
            else {
                where =
                        "(Email = ? " +
                                "or FirstName = ? " +
                                "or LastName = ? " +
                                "or Phone = ? " +
                                "or Mobile = ?)";
                // The registration check ignores the password; any matching identifier means a
                // registration is pending.
                int count = conExport.getCount("register", where, login, login, login, login, login);
                if (count > 0)
                    return "1";
                else
                    return "2";
            }
        } catch (Exception ex) {
            Global.addError("Error028", ex);
        }

        return "2"; //صحیح نیست
    }

    /**
     * Same result scheme as `loginLive`, but it matches on the device fingerprint alone, and
     * failure is reported as "3" instead of "2".
     */
    public String loginFingerprint(String fingerprint) {
        try {
            String where =
                    "(Fingerprint = '" + fingerprint + "') " +
                            "and (IsActive = 1) ";
            String guid = conExport.getValueGuid("customers", "GUID", where);
            if (!guid.equals(ArbSQLGlobal.zeroGuid))
                return guid;
            else {
                where = "(Fingerprint = '" + fingerprint + "')";
                // A fingerprint found only in `register` returns "1", which `loginLive` also uses
                // for a pending registration.
                int count = conExport.getCount("register", where);
                if (count > 0)
                    return "1";
                else
                    return "3";
            }
        } catch (Exception ex) {
            Global.addError("Error028", ex);
        }

        return "3"; //صحیح نیست
    }

    /**
     * Inserts one payment row stamped with the current time and returns false only if an exception
     * was caught. The amount is written as quoted text, so 12.5 becomes '12.5'.
     */
    private boolean sendPaymentLive(String custGUID, String billGUID, String reference, double mn) {
        try {
            String qry = "insert into payments " +
                    " (CustGUID, BillGUID, Reference, Date, Money) " +
                    " values " +
                    " ('" + custGUID + "', " +
                    "'" + billGUID + "', " +
                    "'" + reference + "', " +
                    "'" + ArbSQLGlobal.getDateTimeNow() + "', " +
                    "'" + Double.toString(mn) + "')";
            conExport.execSQL(qry);

        } catch (Exception ex) {
            Global.addError("Error028", ex);
            return false;
        }
        return true;
    }

    /* 0=invalid input 1=email in register 2=email in customers 3=name in register 4=name in customers
       5=phone in register or registration sent 6=phone in customers 7=fingerprint in register
       8=fingerprint in customers 9=phone not found in customers */
    public int sendRegisterLive(String firstName, String lastName, String password, String email, String phone,
                                String mobile, String address, String address2, String latitude, String longitude, String fingerprint, int indexUpdate) {
        // `indexUpdate` 0 is a new registration with every check applied. Modes 1 and 2 request an
        // update for an existing customer: mode 1 still needs every field, while mode 2 needs only
        // phone and mobile. The checks run in a fixed order, and the first match decides the code.
        try {
            if ((indexUpdate == 0 || indexUpdate == 1) && (firstName.equals("") || lastName.equals("") || password.equals("") ||
                    email.equals("") || phone.equals("") || mobile.equals("") || address.equals("")))
                return 0;
            // Mode 2 skips the name, email, password and address requirements.
            if (indexUpdate == 2 && (phone.equals("") || mobile.equals("")))
                return 0;

            // Duplicate email and name checks against `register` apply to modes 0 and 1, while the
            // `customers` checks apply only to new registrations.
            if ((indexUpdate == 0 || indexUpdate == 1) && conExport.getCount("register", "Email = ?", email) > 0)
                return 1;

            if (indexUpdate == 0 && conExport.getCount("customers", "Email = ?", email) > 0)
                return 2;

            if ((indexUpdate == 0 || indexUpdate == 1) && conExport.getCount("register", "FirstName = ? and LastName = ?", firstName, lastName) > 0)
                return 3;

            // Customer names are compared against "first last" joined with one space. For example,
            // first "X" and last "Y" are matched as "X Y" against Name or LatinName.
            if (indexUpdate == 0 && conExport.getCount("customers", "Name = ? or LatinName = ?", firstName + " " + lastName, firstName + " " + lastName) > 0)
                return 4;

            // This check applies in every mode; a phone or mobile already present in `register`
            // stops the request with code 5.
            if (conExport.getCount("register", "Mobile = ? or Mobile = ? or Phone = ? or Phone = ?", mobile, phone, mobile, phone) > 0)
                return 5;

            if (indexUpdate == 0 && conExport.getCount("customers", "Mobile = ? or Mobile = ? or Phone = ? or Phone = ?", mobile, phone, mobile, phone) > 0)
                return 6;

            // Fingerprint checks are skipped when no fingerprint is supplied.
            if (!"".equals(fingerprint) && conExport.getCount("register", "Fingerprint = ?", fingerprint) > 0)
                return 7;

            if (indexUpdate == 0 && !"".equals(fingerprint) && conExport.getCount("customers", "Fingerprint = ?", fingerprint) > 0)
                return 8;

            // An update (mode 1 or 2) needs the phone or mobile to belong to an existing customer.
            // For example, mode 2 with a known customer phone and no pending entry passes every
            // check and is inserted.
            if ((indexUpdate == 1 || indexUpdate == 2) && conExport.getCount("customers", "Mobile = ? or Mobile = ? or Phone = ? or Phone = ?", mobile, phone, mobile, phone) == 0)
                return 9;

            // Number is one more than the current maximum in `register`; `indexUpdate` is stored
            // so the request can be told apart from a new signup.
            String qry = " insert into register " +
                    " (Number, FirstName, LastName, Password, Address, Address2, Latitude, Longitude, Fingerprint, Email, Phone, Mobile, IndexUpdate) " +
                    " values " +
                    " (" + Integer.toString(conExport.getValueMax("register", "Number", "") + 1) + ", " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    Integer.toString(indexUpdate) + ")";
            conExport.execSQL(qry, firstName, lastName, password, address, address2, latitude, longitude, fingerprint,
                    email, phone, mobile);

        } catch (Exception ex) {
            Global.addError("Error028", ex);
            return 0;
        }
        return 5;
    }

    /**
     * Runs `sendRegisterLive` on a background thread and maps its code to a message on the UI
     * thread.
     */
    public void sendRegister(final Activity activity, final String firstName, final String lastName, final String password, final String email, final String phone,
                             final String mobile, final String address, final String address2, final String latitude, final String longitude, final String fingerprint, final int indexUpdate) {
        final ProgressDialog dialogWait =
                ProgressDialog.show(activity, "",
                        activity.getString(R.string.regiser_wait), true);

        Thread t = new Thread() {
            public void run() {
                try {
                    // Exceptions inside `sendRegisterLive` are caught there and reported as 0,
                    // which maps to the contact message below.
                    final int result = sendRegisterLive(firstName, lastName, password, email, phone, mobile, address, address2, latitude, longitude, fingerprint, indexUpdate);

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Codes 3 and 4 share one message, as do 7 and 8; code 0 or below
                                // asks the user to get in touch.
                                if (result <= 0)
                                    Global.showMes(R.string.please_be_sure_to_contact);
                                else if (result == 1)
                                    Global.showMes(R.string.please_wait_for_management_approval);
                                else if (result == 2)
                                    Global.showMes(R.string.e_mail_is_already_registered);
                                else if (result == 3)
                                    Global.showMes(R.string.name_is_already_registered);
                                else if (result == 4)
                                    Global.showMes(R.string.name_is_already_registered);
                                else if (result == 6)
                                    Global.showMes(R.string.phone_is_already_registered);
                                else if (result == 5) {
                                    // Update requests (modes 1 and 2) wait for approval; only mode
                                    // 0 reports a completed registration.
                                    if (indexUpdate == 2)
                                        Global.showMes(R.string.please_wait_for_management_approval);
                                    else if (indexUpdate == 1)
                                        Global.showMes(R.string.please_wait_for_management_approval);
                                    else
                                        Global.showMes(R.string.register_was_successful);
                                    // Only code 5, a stored request or a pending one, closes the
                                    // activity; every other code keeps the form open.
                                    activity.finish();
                                } else if (result == 7 || result == 8)
                                    Global.showMes(R.string.device_fingerprint_already_registered);
                                else if (result == 9)
                                    Global.showMes(R.string.phone_number_not_registered);
                            } catch (Exception ex) {
                                Global.addError("Error028", ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Global.addError("Error028", ex);
                } finally {
                    dialogWait.cancel();
                }
            }// void run()
        };
        t.start();
    }
}
