/*
 * Exercises logging in, logging out and registering through the app's main menu, against rows put
 * straight into the shop server's customers and register tables. serverData seeds one customer and
 * one row that is only in register before each test. menu opens the main menu and picks an item.
 * login fills the latest dialog, presses a button and waits with settle. Results are read from the
 * latest toast and from the static Setting and Global fields, so the tests depend on the app
 * reporting through them.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;

import com.mhm.arbsqlserver.ArbDbCursor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ShopCase {
    @Before
    public void serverData() {
        // The password holds a doubled quote, so the login must reach the server without breaking
        // its SQL; Fingerprint is the column the device login matches against.
        server.execSQL("insert into customers (GUID, Name, LatinName, Email, Password, Phone, Mobile, Fingerprint, DefPrice) " +
                "values ('c1', 'Sara', 'Sara Ali', 'sara@shop.test', 'Sara''s pw', '111', '222', 'dev-1', 1)");
        // This person exists only in register, not in customers, so logging in with this email
        // gives the wait-for-approval toast instead of success.
        server.execSQL("insert into register (Number, FirstName, LastName, Email, Phone, Mobile, Fingerprint) " +
                "values (1, 'Omar', 'Said', 'omar@shop.test', '333', '444', 'dev-2')");
    }

    /**
     * The item is a position in the menu list. Item 0 logs a guest in and logs a logged-in
     * customer out, as the tests below show.
     */
    private void menu(MainApp main, int item) {
        main.findViewById(R.id.linearMenu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Works on whichever dialog is latest, so it must be called while the login dialog is on top.
     * settle lets the server check finish before the caller reads the toast.
     */
    private Dialog login(String login, String password, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editLogin)).setText(login);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText(password);
        dialog.findViewById(button).performClick();
        settle();
        return dialog;
    }

    @Test
    public void loginByPasswordFillsTheCustomer() {
        MainApp main = start();
        menu(main, 0);
        // After a refusal the dialog stays open, so the following calls fill the same dialog
        // again.
        login("omar@shop.test", "x", R.id.butLogin);
        assertEquals("Please wait for the management's approval", ShadowToast.getTextOfLatestToast());
        login("sara@shop.test", "wrong", R.id.butLogin);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());

        // Logs in with the customer's LatinName instead of the email, so the login field matches
        // either. The password with its quote must match exactly.
        Dialog dialog = login("Sara Ali", "Sara's pw", R.id.butLogin);
        assertFalse(dialog.isShowing());
        assertEquals("c1", Setting.customerGUID);
        assertEquals("Sara", text(main, R.id.textUser));
        // Phone and defPrice come from the customers row, so the login copies more than the GUID
        // into Global.userInfo.
        assertEquals("222", Global.userInfo.phone);
        assertEquals(1, Global.userInfo.defPrice);
    }

    @Test
    public void loginWithThisDevice() {
        MainApp main = start();
        menu(main, 0);
        // No device id has been set yet, so it matches no Fingerprint and the login fails.
        login("", "", R.id.butFingerprint);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());

        // Sets the device id that Robolectric reports to the seeded customer's Fingerprint. After
        // this, the fingerprint button logs in with both fields empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        login("", "", R.id.butFingerprint);
        assertEquals("c1", Setting.customerGUID);
        assertEquals("Sara", text(main, R.id.textUser));
    }

    @Test
    public void logoutForgetsTheCustomer() {
        // The GUID is saved before start, so MainApp loads this customer while it starts up.
        Setting.setCustomerGUID("c1");
        MainApp main = start();
        assertEquals("Sara", text(main, R.id.textUser));
        // A customer is logged in, so item 0 logs out; settle waits for that to finish.
        menu(main, 0);
        settle();
        assertEquals("", Setting.customerGUID);
        assertEquals("", Global.userInfo.name);
        assertEquals("Guest", text(main, R.id.textUser));
    }

    /**
     * Fills every field and presses send. The phone is a parameter, so one call can clash with an
     * existing customer and another cannot. Returns the activity so the caller can check whether
     * it finished.
     */
    private RegisterActivity register(MainApp main, String phone) {
        menu(main, 1);
        RegisterActivity register = next(RegisterActivity.class);
        int[] ids = {R.id.editFirstName, R.id.editLastName, R.id.editPassword, R.id.editEmail, R.id.editPhone,
                R.id.editMobile, R.id.editAddress};
        // The last name holds a quote; the test checks later that it reaches the server row
        // unchanged.
        String[] values = {"Lina", "D'Souza", "pw3", "lina@shop.test", phone, "666", "Street 5"};
        for (int i = 0; i < ids.length; i++)
            ((EditText) register.findViewById(ids[i])).setText(values[i]);
        register.findViewById(R.id.butSend).performClick();
        settle();
        return register;
    }

    @Test
    public void registerSendsTheNewCustomer() {
        MainApp main = start();
        // Phone 111 belongs to the seeded customer, so registration is refused and the screen
        // stays open.
        assertFalse(register(main, "111").isFinishing());
        assertEquals("This phone is already registered", ShadowToast.getTextOfLatestToast());

        assertTrue(register(main, "555").isFinishing());
        assertEquals("Registration was successful", ShadowToast.getTextOfLatestToast());
        ArbDbCursor c = server.rawQuery("select * from register where Email = 'lina@shop.test'");
        // The seeded register row has Number 1, so the new row gets the next number, 2.
        assertEquals(2, c.getInt("Number"));
        assertEquals("D'Souza", c.getStr("LastName"));
        assertEquals("555", c.getStr("Phone"));
        // A registration from the screen writes IndexUpdate 0. The direct calls below with last
        // argument 2 write IndexUpdate 2 instead.
        assertEquals(0, c.getInt("IndexUpdate"));
    }

    @Test
    public void sendRegisterLiveRefusals() {
        start();
        UpdateNetwork n = Sync.network;
        // Each call changes one field against the seeded rows. It returns 0 when a required field
        // is empty, 1 to 8 for a clash of email, name, phone, mobile or Fingerprint with register
        // or customers, and 9 when nothing clashes.
        assertEquals(0, n.sendRegisterLive("", "B", "p", "e", "1", "2", "a", "", "", "", "", 0));
        assertEquals(0, n.sendRegisterLive("", "", "", "", "", "2", "", "", "", "", "", 2));
        assertEquals(1, n.sendRegisterLive("A", "B", "p", "omar@shop.test", "1", "2", "a", "", "", "", "", 1));
        assertEquals(2, n.sendRegisterLive("A", "B", "p", "sara@shop.test", "1", "2", "a", "", "", "", "", 0));
        assertEquals(3, n.sendRegisterLive("Omar", "Said", "p", "e", "1", "2", "a", "", "", "", "", 0));
        assertEquals(4, n.sendRegisterLive("Sara", "Ali", "p", "e", "1", "2", "a", "", "", "", "", 0));
        assertEquals(5, n.sendRegisterLive("A", "B", "p", "e", "444", "2", "a", "", "", "", "", 0));
        assertEquals(6, n.sendRegisterLive("A", "B", "p", "e", "1", "222", "a", "", "", "", "", 0));
        assertEquals(7, n.sendRegisterLive("A", "B", "p", "e", "1", "2", "a", "", "", "", "dev-2", 0));
        assertEquals(8, n.sendRegisterLive("A", "B", "p", "e", "1", "2", "a", "", "", "", "dev-1", 0));
        // With last argument 2 the names, password and email may be empty, but an empty phone
        // still gives 0, as the call two lines up shows.
        assertEquals(9, n.sendRegisterLive("", "", "", "", "1", "2", "", "", "", "", "", 2));
        // After all these calls register still holds a single row, the same count as after
        // seeding.
        assertEquals(1, server.getCount("register", ""));
        // This call is refused with 5 for a phone that is already taken. Even so, it leaves a
        // register row with its Fingerprint and IndexUpdate 2, so the write happens despite the
        // refusal.
        assertEquals(5, n.sendRegisterLive("", "", "", "", "111", "2", "", "", "", "", "dev-3", 2));
        assertEquals(1, server.getCount("register", "Fingerprint = 'dev-3' and IndexUpdate = 2"));
    }
}
