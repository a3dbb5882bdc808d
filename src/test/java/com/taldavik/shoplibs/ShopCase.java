/*
 * Base class of the Robolectric tests. Before each test it opens one connection to the shop's
 * server from the company settings, empties the tables, puts back the base options and reloads
 * Setting. JUnit runs this superclass @Before ahead of each subclass's own, so tests seed the
 * server after the reset. start, next and settle drive the app and wait for its background threads
 * by polling thread names. The view helpers read texts and names from activities, lists and rows.
 */
package com.taldavik.shoplibs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mhm.arbsqlserver.ArbDbSQL;
import com.mhm.arbsqlserver.ArbSQLClass;
import com.paypal.standin.PayPal;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Helpers of the tests: the shop's server (MariaDB, stubs/server), the app's start and its threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopCase {
    /**
     * Static, so the connection is opened once and shared by every test in the same JVM.
     */
    protected static ArbDbSQL server;

    @Before
    public void clearServer() throws Exception {
        // Only the first test connects; later tests reuse the open connection.
        if (server == null) {
            ArbSQLClass.TConnection c = new ArbSQLClass.TConnection(0);
            c.type = ArbSQLClass.TypeSQL.Web;
            c.server = TypeApp.typeCompany.serverWeb;
            c.database = TypeApp.typeCompany.databaseWeb;
            c.username = TypeApp.typeCompany.usernameWeb;
            // TConnection receives the password as Global.encrypt returns it, not as written in
            // TypeApp.
            c.password = Global.encrypt(TypeApp.typeCompany.passwordWeb);
            server = new ArbDbSQL(null, c, true);
            server.open();
        }
        // Every table the tests write to is emptied, so each test starts from only the options
        // inserted below.
        for (String table : new String[]{"options", "images", "gallery", "groups", "mats", "description", "customers",
                "register", "orders", "orderitems", "statebill", "payments", "branches"})
            server.execSQL("delete from " + table);
        // GroupsColumn 2 lays groups out two per row, IsWebReceive 1 lets orders through, and
        // UpdateImageGUID u1 is the value StartTest changes to force images to be copied again.
        server.execSQL("insert into options (KeyName, Name) values ('GroupsColumn', '2'), ('IsWebReceive', '1'), " +
                "('UpdateImageGUID', 'u1')");
        // Payment fails by default; a test opts in with setPaid(true).
        PayPal.setPaid(false);
        // Runs after the server rows are back, so each test begins with Setting loaded afresh.
        Setting.load(RuntimeEnvironment.getApplication());
    }

    /** Runs the UI thread until the app's background threads have ended. */
    public static void settle() {
        // At most 500 rounds of about 20 ms, roughly ten seconds; after that it stops waiting even
        // if threads still run.
        for (int i = 0; i < 500; i++) {
            // Busy is read before idling, because the idle may run code that starts a new thread.
            boolean wasBusy = isBusy();
            shadowOf(Looper.getMainLooper()).idle();
            // What a thread posts is run by the idle after it ends; that may start another thread.
            if (!wasBusy && !isBusy())
                break;
            try {
                // Gives the background threads time to run between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs whatever the final thread posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Treats as the app's threads only those with the default Thread-N name that unnamed Java
     * threads get; threads named otherwise are not waited for.
     */
    private static boolean isBusy() {
        boolean isBusy = false;
        for (Thread t : Thread.getAllStackTraces().keySet())
            isBusy |= t.isAlive() && t.getName().matches("Thread-\\d+");
        return isBusy;
    }

    protected static byte[] image() throws Exception {
        // The bytes of a real drawable, used as image data in the server tables.
        return RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.cart).readAllBytes();
    }

    protected static MainApp start() {
        // setup runs create, start and resume; settle then waits for the loading threads the start
        // begins.
        MainApp main = Robolectric.buildActivity(MainApp.class).setup().get();
        settle();
        return main;
    }

    /** Builds the activity that the app started last. */
    protected static <T extends Activity> T next(Class<T> type) {
        // Each call takes one intent off the application's queue of started activities, so calls
        // must follow the starts in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the group in a line and column of a list of groups. */
    protected static void clickGroup(ListView list, int line, int column) {
        // Builds the row's view fresh from the adapter, not the one on screen.
        View view = list.getAdapter().getView(line, null, list);
        // Cell layouts for up to three columns per row; the column index picks one.
        int[] ids = {R.id.linearGroupsIn1, R.id.linearGroupsIn2, R.id.linearGroupsIn3};
        ((ViewGroup) view.findViewById(ids[column])).getChildAt(0).performClick();
    }

    protected static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    /** The text of the last view with the id: the screen's own, after those in its list's rows. */
    protected static String lastText(View view, int id) {
        // Walks the tree depth-first and lets later matches overwrite earlier ones, so the result
        // is the last view with the id.
        String text = view.getId() == id ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String childText = lastText(((ViewGroup) view).getChildAt(i), id);
            text = childText == null ? text : childText;
        }
        return text;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        // findViewById also matches the view itself, so a row or cell can be passed directly.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names in a list's rows, the cells of a line of groups joined by commas. */
    public static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View line = list.getAdapter().getView(i, null, list);
            String name = text(line, R.id.textName);
            // Group rows hold column cells, and the name is built from each cell whose parent is
            // visible. A padding cell's parent stays visible with empty text, giving "Bread,"; a
            // hidden third column adds nothing.
            if (line.findViewById(R.id.linearGroupsIn1) != null) {
                name = "";
                for (int id : new int[]{R.id.linearGroupsIn1, R.id.linearGroupsIn2, R.id.linearGroupsIn3})
                    if (((View) line.findViewById(id).getParent()).getVisibility() == View.VISIBLE)
                        name += (name.equals("") ? "" : ",") + text(line.findViewById(id), R.id.textName);
            }
            names.add(name);
        }
        return names;
    }
}
