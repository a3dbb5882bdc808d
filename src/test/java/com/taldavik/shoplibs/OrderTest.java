/*
 * Covers the cart screen and sending an order. Each test logs a customer in, adds the listed
 * materials through the materials screen and opens the cart from the main screen. It then checks
 * totals, quantity changes, the rows written to the server's orders, orderitems and payments
 * tables, and the last-bill view. m1 has a box unit of 12 with wholesale prices and m2 has only
 * one unit. The two customers differ in DefPrice and in having a second address, which decides
 * prices and the address choice. settle must follow each tap whose work runs on a background
 * thread before its result is read.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mhm.arbsqlserver.ArbDbCursor;
import com.paypal.standin.PayPal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends ShopCase {
    @Before
    public void serverData() {
        // m1 defaults to unit 1, a box of 12, with Wholesale2 15 per box. m2 has wholesale 2.5 for
        // its only unit. Only m1 has IsImage set.
        server.execSQL("insert into mats (GUID, Number, Name, LatinName, DefUnit, Price, Price2, Wholesale, Wholesale2, " +
                "Unity, Unit2, Unit2Fact, IsImage) values ('m1', 1, 'Green tea', 'Green tea', 1, 2, 20, 1.5, 15, 'piece', 'box', 12, 1), " +
                "('m2', 2, 'Basmati', 'Basmati', 0, 3, 0, 2.5, 0, 'kg', '', 0, 0)");
        // c1 has DefPrice 1 and a second address; c2 has DefPrice 0 and no second address.
        server.execSQL("insert into customers (GUID, Name, LatinName, Address, Address2, DefPrice) values " +
                "('c1', 'Sara', 'Sara', 'Street 1', 'Street 2', 1), ('c2', 'Omar', 'Omar', 'Road 3', '', 0)");
    }

    /** Logs the customer in, starts, and puts the materials into the cart on the materials screen. */
    private MainApp startWithCart(String customerGUID, String listGUID) {
        // Passing "" leaves nobody logged in.
        Setting.setCustomerGUID(customerGUID);
        MainApp main = start();
        // listGUID is an SQL list of quoted GUIDs, such as "'m1', 'm2'", that limits the materials
        // screen to those materials.
        Global.showMatsActivity(main, "Offer", "", "", "", listGUID);
        MatsActivity mats = next(MatsActivity.class);
        // Taps each row once, so each listed material gets one cart line.
        for (int i = 0; i < list(mats).getCount(); i++)
            list(mats).performItemClick(null, i, 0);
        return main;
    }

    private ListsActivity openCart(MainApp main) {
        main.findViewById(R.id.linearCart).performClick();
        return next(ListsActivity.class);
    }

    private String total(ListsActivity cart, int id) {
        // Searches the whole window and keeps the last view with the id, so the screen's own total
        // wins over any row with the same id.
        return lastText(cart.getWindow().getDecorView(), id);
    }

    private View line(ListsActivity lists, int index) {
        ListView list = lists.findViewById(R.id.listLists);
        return list.getAdapter().getView(index, null, list);
    }

    @Test
    public void cartShowsLinesAndTotalsAndChangesThem() throws Exception {
        server.execSQL("insert into images (GUID, Data) values ('m1', ?)", image());
        ListsActivity cart = openCart(startWithCart("c1", "'m1', 'm2'"));
        ListView list = cart.findViewById(R.id.listLists);
        // Row 0's view is passed as the recycled view for row 1, which has no image. The adapter
        // must therefore reset the picture to the cart drawable instead of keeping row 0's image.
        View reused = list.getAdapter().getView(1, line(cart, 0), list);
        assertEquals(R.drawable.cart, shadowOf(((ImageView) reused.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals("Green tea", text(line(cart, 0), R.id.textName));
        assertEquals("box (12)", text(line(cart, 0), R.id.textUnity));
        // c1's DefPrice 1 gives the wholesale price of the box, 15.
        assertEquals("USD 15.00", text(line(cart, 0), R.id.textPrice));
        // 15 for the box plus m2's wholesale 2.5 gives 17.50.
        assertEquals("USD 17.50", total(cart, R.id.textTotal));
        assertEquals("Street 2", text(cart, R.id.radioAddress2));
        assertTrue(cart.findViewById(R.id.radioAddress).isShown() && cart.findViewById(R.id.layoutNotes).isShown());

        // Plus raises the first line to quantity 2, so the total becomes 2 × 15 + 2.5 = 32.50.
        line(cart, 0).findViewById(R.id.imagePlus).performClick();
        settle();
        assertEquals("USD 32.50", total(cart, R.id.textTotal));
        // Two decreases from quantity 2 leave the line at 1, not 0. The cart still counts two
        // items, so the quantity does not drop below 1.
        line(cart, 0).findViewById(R.id.imageDecreased).performClick();
        line(cart, 0).findViewById(R.id.imageDecreased).performClick();
        settle();
        assertEquals("Total (2 items)", total(cart, R.id.textQty));
        // Removing m2's line leaves only the box at 15, and one local ShopItems row.
        line(cart, 1).findViewById(R.id.imageRemove).performClick();
        settle();
        assertEquals("USD 15.00", total(cart, R.id.textTotal));
        assertEquals(1, Global.con.getCount("ShopItems", ""));
    }

    @Test
    public void sendByCardWritesTheOrderWithUnitFactorsAndWholesalePrices() {
        ListsActivity cart = openCart(startWithCart("c1", "'m1', 'm2'"));
        ((RadioButton) cart.findViewById(R.id.radioAddress2)).setChecked(true);
        cart.findViewById(R.id.butSend).performClick();
        Dialog payType = ShadowDialog.getLatestDialog();
        // Paying by card is written as PayType 2 on the order.
        payType.findViewById(R.id.imageCard).performClick();
        settle();
        assertFalse(payType.isShowing());

        assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(cart.isFinishing());
        ArbDbCursor order = server.rawQuery("select * from orders");
        assertEquals("c1", order.getStr("CustGUID"));
        // The order's BillGUID equals Setting.paymentBill, which is where the app keeps the GUID
        // of the bill it sent.
        assertEquals(Setting.paymentBill, order.getStr("BillGUID"));
        assertEquals(2, order.getInt("PayType"));
        assertEquals(1, order.getInt("AddressID"));
        assertEquals(1, order.getInt("IsEnable"));
        ArbDbCursor items = server.rawQuery("select * from orderitems where OrderID = ? order by MatGUID", order.getInt("ID"));
        // One box of a unit with factor 12 is written as quantity 12, at the box price 15 with
        // Unity 1.
        assertEquals(12, items.getDouble("Qty"), 0);
        assertEquals(15, items.getDouble("Price"), 0);
        assertEquals(1, items.getInt("Unity"));
        items.moveToNext();
        // m2 sorts second by MatGUID and keeps its wholesale price of 2.5.
        assertEquals(2.5, items.getDouble("Price"), 0);
        // Sending empties the local cart and copies its two lines into HistoryItems.
        assertEquals(0, Global.con.getCount("ShopItems", ""));
        assertEquals(2, Global.con.getCount("HistoryItems", ""));
    }

    @Test
    public void sendIsRefusedWhenClosedEmptyOrNobodyLoggedIn() {
        // With nobody logged in, paying by cash opens the login dialog instead of sending.
        ListsActivity cart = openCart(startWithCart("", "'m2'"));
        cart.findViewById(R.id.butSend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageCash).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editLogin).isShown());

        // Empties the local cart directly, to reach the empty-cart refusal.
        Global.con.execSQL("delete from ShopItems");
        cart.findViewById(R.id.butSend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageCash).performClick();
        assertEquals("There are no materials in the cart", ShadowToast.getTextOfLatestToast());

        // Once isWebReceive is off, the send button refuses at once, before the pay-type dialog.
        Setting.isWebReceive = false;
        cart.findViewById(R.id.butSend).performClick();
        assertEquals("The shop does not receive orders now", ShadowToast.getTextOfLatestToast());
        // None of the three refusals wrote an order.
        assertEquals(0, server.getCount("orders", ""));
    }

    @Test
    public void payPalUnpaidSendsNothingPaidSendsPaymentAndOrder() {
        // c2 has DefPrice 0, so the box costs the retail Price2 of 20; that is the payment amount
        // checked below.
        ListsActivity cart = openCart(startWithCart("c2", "'m1'"));
        assertTrue(cart.findViewById(R.id.butCheckout).isShown());
        cart.findViewById(R.id.butCheckout).performClick();
        settle();
        // ShopCase's setup calls PayPal.setPaid(false), so this checkout is not paid and neither a
        // payment nor an order is written.
        assertEquals("The payment was not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getCount("payments", "") + server.getCount("orders", ""));

        PayPal.setPaid(true);
        cart.findViewById(R.id.butCheckout).performClick();
        settle();
        // A paid checkout keeps its reference in Setting.referenceBill. The payment row for 20 and
        // the order's Notes both carry that reference.
        assertTrue(Setting.referenceBill.startsWith("PAY-"));
        assertEquals(1, server.getCount("payments", "Reference = ? and Money = 20 and CustGUID = 'c2'", Setting.referenceBill));
        ArbDbCursor order = server.rawQuery("select * from orders");
        assertEquals(2, order.getInt("PayType"));
        assertEquals(Setting.referenceBill, order.getStr("Notes"));
        assertEquals(20, server.rawQuery("select Price from orderitems").getDouble("Price"), 0);
    }

    @Test
    public void lastBillShowsHistoryAndDeliveryState() {
        MainApp main = startWithCart("c1", "'m1'");
        ListsActivity cart = openCart(main);
        ((android.widget.EditText) cart.findViewById(R.id.editNotes)).setText("Don't ring");
        cart.findViewById(R.id.butSend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageCash).performClick();
        settle();
        // A statebill row with State 2 for the sent bill shows as approved and being prepared.
        server.execSQL("insert into statebill (BillGUID, State) values (?, 2)", Setting.paymentBill);

        // After sending, the cart is empty, so the cart button opens the last bill read-only.
        ListsActivity last = openCart(main);
        assertEquals("Last bill sent", text(last, R.id.textTitle));
        assertEquals("Green tea", text(line(last, 0), R.id.textName));
        assertFalse(last.findViewById(R.id.butSend).isShown() || line(last, 0).findViewById(R.id.imagePlus).getVisibility() == View.VISIBLE);
        assertEquals("Don't ring", text(last, R.id.editNotes));
        assertEquals("Approved, being prepared", text(last, R.id.textStateDelivery));

        // State -1 shows as cancelled. The refresh tap reloads on a thread, so the old text stays
        // until settle runs.
        server.execSQL("update statebill set State = -1");
        last.findViewById(R.id.linearCart).performClick();
        assertEquals("Approved, being prepared", text(last, R.id.textStateDelivery));
        settle();
        assertEquals("The order was cancelled by the management", text(last, R.id.textStateDelivery));
        assertEquals("Cancelled", text(last, R.id.textDelivery02));
        // A Notes value on statebill is shown in place of the state text.
        server.execSQL("update statebill set Notes = 'Out of stock'");
        last.findViewById(R.id.linearCart).performClick();
        settle();
        assertEquals("Out of stock", text(last, R.id.textStateDelivery));

        // Even with a new line in the cart, the cart screen's own cart button still opens the last
        // bill.
        Global.showMatsActivity(main, "Offer", "", "", "", "'m1'");
        list(next(MatsActivity.class)).performItemClick(null, 0, 0);
        openCart(main).findViewById(R.id.linearCart).performClick();
        assertEquals("Last bill sent", text(next(ListsActivity.class), R.id.textTitle));
    }
}
