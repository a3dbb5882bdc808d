/*
 * Walks from the main screen to materials by four paths: nested groups, text search, a barcode
 * scan and a gallery tap. It also checks that tapping a material adds a cart line, and that prices
 * depend on who is logged in. serverData seeds top groups whose parent is the zero GUID, one
 * subgroup, three materials, a gallery entry and a customer before each test. Each path ends by
 * building the MatsActivity the app started and reading its row names.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.mhm.arbbarcode.ArbBarcodeActivity;
import com.mhm.arbsqlserver.ArbDbCursor;

import com.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

public class BrowseTest extends ShopCase {

    @Before
    public void serverData() {
        // Top groups take ArbSQLGlobal.zeroGuid as their parent. Tea sits under Fruit, so Fruit
        // opens another groups screen while Rice and Bread lead straight to materials.
        server.execSQL("insert into groups (GUID, Number, Name, LatinName, ParentGUID) values ('a1', 1, 'Fruit', 'Fruit', ?), " +
                "('a2', 2, 'Rice', 'Rice', ?), ('a3', 3, 'Bread', 'Bread', ?), ('b1', 1, 'Tea', 'Tea', 'a1')", ArbSQLGlobal.zeroGuid, ArbSQLGlobal.zeroGuid, ArbSQLGlobal.zeroGuid);
        // m1 defaults to unit 1, a box of 12, with wholesale price 15 for the box, and its scan
        // code is in Barcode3. m2 gets a plain Barcode below, and m3's name holds a quote for the
        // search.
        server.execSQL("insert into mats (GUID, Number, Name, LatinName, GroupGUID, DefUnit, Price, Price2, Wholesale2, " +
                "Unity, Unit2, Unit2Fact, Barcode3) values ('m1', 1, 'Green tea', 'Green tea', 'b1', 1, 2, 20, 15, 'piece', 'box', 12, '777'), " +
                "('m2', 2, 'Basmati', 'Basmati', 'a2', 0, 3, 0, 0, 'kg', '', 0, ''), " +
                "('m3', 3, 'Baker''s bread', 'Baker''s bread', 'a3', 0, 1, 0, 0, 'piece', '', 0, '')");
        server.execSQL("update mats set Barcode = '555' where GUID = 'm2'");
        server.execSQL("insert into gallery (GUID, Name, LatinName, MaterialGUID) values ('g1', 'Sale', 'Sale', 'm2')");
        // DefPrice 1 is what makes this customer see wholesale prices in the price test.
        server.execSQL("insert into customers (GUID, Name, LatinName, DefPrice) values ('c1', 'Sara', 'Sara', 1)");
    }

    @Test
    public void groupWithSubgroupsThenLeafMaterialsIntoTheCart() {
        MainApp main = start();
        // Row 0, column 0 of the main groups list is Fruit.
        clickGroup(main.findViewById(R.id.listGroups), 0, 0);
        GroupsActivity groups = next(GroupsActivity.class);
        assertEquals("Fruit", text(groups, R.id.textTitle));
        // Subgroups are laid out two per row, so the single subgroup reads as "Tea," with an empty
        // second cell.
        assertEquals(Collections.singletonList("Tea,"), names(list(groups)));

        clickGroup(list(groups), 0, 0);
        MatsActivity mats = next(MatsActivity.class);
        assertEquals("Tea", text(mats, R.id.textTitle));
        assertEquals(Collections.singletonList("Green tea"), names(list(mats)));
        // Two taps make two cart lines, not one line of quantity 2. Each line takes the material's
        // default unit 1 and quantity 1.
        list(mats).performItemClick(null, 0, 0);
        list(mats).performItemClick(null, 0, 0);

        ArbDbCursor c = Global.con.rawQuery("select * from ShopItems order by Number");
        assertEquals(2, c.getCountRow());
        assertEquals("m1", c.getStr("MaterialGUID"));
        assertEquals(1, c.getInt("Qty"));
        assertEquals(1, c.getInt("Unity"));
        c.moveToNext();
        assertEquals(2, c.getInt("Number"));
    }

    @Test
    public void searchBarcodeAndGalleryReachTheirMaterial() {
        MainApp main = start();
        EditText editSearch = main.findViewById(R.id.editSearch);
        // Lower-case text with a quote still finds the material whose name starts with a capital
        // letter.
        editSearch.setText("baker's");
        editSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Collections.singletonList("Baker's bread"), names(list(next(MatsActivity.class))));

        // The barcode button starts the scanner for a result. The test builds that scanner, types
        // a code and hands its result back to MainApp, as Android would.
        main.findViewById(R.id.linearBarcode).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        ArbBarcodeActivity scanner = Robolectric.buildActivity(ArbBarcodeActivity.class, scan).setup().get();
        // 777 is m1's Barcode3, so the third barcode column is searched too.
        scanner.editBarcode.setText("777");
        scanner.butOK.performClick();
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(Collections.singletonList("Green tea"), names(list(next(MatsActivity.class))));

        ((ViewGroup) main.findViewById(R.id.linearGallery)).getChildAt(0).performClick();
        // The gallery entry points at m2, so tapping it lists only that material.
        assertEquals(Collections.singletonList("Basmati"), names(list(next(MatsActivity.class))));
    }

    @Test
    public void paddingCellIgnoresTaps() {
        MainApp main = start();
        ListView groups = main.findViewById(R.id.listGroups);
        // Three top groups in two columns make the rows "Fruit,Rice" and "Bread,", the second
        // ending in an empty padding cell.
        assertEquals(Arrays.asList("Fruit,Rice", "Bread,"), names(groups));
        // Row 1, column 1 is the padding cell; tapping it must start no activity.
        clickGroup(groups, 1, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private String price(Activity mats) {
        // Builds the first row's view directly from the adapter and reads its price text.
        return text(list(mats).getAdapter().getView(0, null, list(mats)), R.id.textPrice);
    }

    @Test
    public void guestSeesNoPriceCustomerHisWholesalePrice() {
        MainApp main = start();
        // Opens the materials of group b1 while nobody is logged in.
        Global.showMatsActivity(main, "Tea", "b1", "", "", "");
        // isHidePrice is set in the company settings, so a guest sees the price code followed by a
        // question mark.
        assertEquals("USD ?", price(next(MatsActivity.class)));

        Setting.setCustomerGUID("c1");
        main = start();
        Global.showMatsActivity(main, "Tea", "b1", "", "", "");
        // 15 is m1's Wholesale2 for its default box unit, not its Price2 of 20. It is shown with
        // two decimals after the price code.
        assertEquals("USD 15.00", price(next(MatsActivity.class)));
    }
}
