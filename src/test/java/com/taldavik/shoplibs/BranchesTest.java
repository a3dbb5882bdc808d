/*
 * Checks the branches screen. Branches seeded on the server are copied at start and listed by Ord,
 * with inactive ones left out. Tapping a branch opens a details dialog with its address, phone,
 * picture and a map link. picture reads which drawable resource an ImageView was built from, which
 * tells a stored image apart from the default company drawable.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class BranchesTest extends ShopCase {
    private int picture(Dialog dialog) {
        // Robolectric records the resource id a drawable was made from. An image decoded from
        // bytes has none, so it differs from R.drawable.company.
        return shadowOf(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void branchesListDetailsAndMapLink() throws Exception {
        // r3 is inactive and r2 has Ord 1 below r1's 2, so the list shows r2 then r1. Only r1 has
        // an image, an address and coordinates.
        server.execSQL("insert into branches (GUID, Number, Name, LatinName, Address, Phone, Latitude, Longitude, Ord, " +
                "IsActive, IsImage) values ('r1', 1, 'North', 'North', 'Street 1', '111', 24.5, 54.25, 2, 1, 1), " +
                "('r2', 2, 'South', 'South', '', '', 0, 0, 1, 1, 0), ('r3', 3, 'Old', 'Old', '', '', 0, 0, 0, 0, 0)");
        server.execSQL("insert into images (GUID, Data) values ('r1', ?)", image());
        MainApp main = start();
        // All three rows are copied, the inactive one too, so the filtering happens on the screen.
        assertEquals(3, Global.con.getCount("Branches", ""));

        main.findViewById(R.id.linearMenu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        BranchesActivity branches = next(BranchesActivity.class);
        assertEquals(Arrays.asList("South", "North"), names(list(branches)));

        // Position 1 is the second row shown, which is the branch with Ord 2.
        list(branches).performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("North", text(dialog.findViewById(R.id.textName), R.id.textName));
        assertEquals("Address: Street 1", text(dialog.findViewById(R.id.textAddress), R.id.textAddress));
        assertTrue(dialog.findViewById(R.id.textPhone).getVisibility() == View.VISIBLE);
        assertFalse(dialog.findViewById(R.id.textEmail).getVisibility() == View.VISIBLE);
        assertNotEquals(R.drawable.company, picture(dialog));
        dialog.findViewById(R.id.imageMaps).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent's data ends with loc: followed by the row's latitude and longitude, 24.5
        // and 54.25.
        assertTrue(map.getDataString().endsWith("loc:24.5,54.25"));
        dialog.findViewById(R.id.imageClose).performClick();
        assertFalse(dialog.isShowing());

        // The branch with an empty address and zero coordinates hides its map and address rows and
        // falls back to the company drawable.
        list(branches).performItemClick(null, 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.linearMaps).getVisibility() == View.VISIBLE);
        assertFalse(dialog.findViewById(R.id.textAddress).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.company, picture(dialog));
    }
}
