/*
 * Checks what starting MainApp copies from the server and shows: options, visible gallery entries,
 * groups and their images. It also checks that images are copied again only when the
 * UpdateImageGUID option changes. A third test calls Sync.network directly to read the server
 * version and to run updateImages, which sets IsImage by whether an image row exists.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StartTest extends ShopCase {

    private void serverData(byte[] image) {
        // g2 is set to IsView 0 right after, so only g1 is copied.
        server.execSQL("insert into gallery (GUID, Number, Name, LatinName, MaterialGUID, IsImage) " +
                "values ('g1', 1, 'Sale', 'Sale', 'm1', 1), ('g2', 2, 'Hidden', 'Hidden', 'm2', 0)");
        server.execSQL("update gallery set IsView = 0 where GUID = 'g2'");
        server.execSQL("insert into groups (GUID, Number, Name, LatinName, ParentGUID, IsImage) values " +
                "('a1', 1, 'Fruit', 'Fruit', ?, 1), ('a2', 2, 'Milk', 'Milk', ?, 0), " +
                "('a3', 3, 'Bread', 'Bread', ?, 0), ('b1', 1, 'Apples', 'Apples', 'a1', 1)", ArbSQLGlobal.zeroGuid, ArbSQLGlobal.zeroGuid, ArbSQLGlobal.zeroGuid);
        // Images for g1, a1 and b1, matching the three Images rows copied locally.
        server.execSQL("insert into images (GUID, Data) values ('g1', ?), ('a1', ?), ('b1', ?)", image, image, image);
    }

    @Test
    public void startCopiesOptionsGalleryAndGroupsAndShowsThem() throws Exception {
        serverData(image());
        MainApp main = start();

        assertEquals("Connected to the server", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Setting.groupsColumn);
        assertEquals(1, Global.con.getCount("Gallery", ""));
        // All four groups are copied, the subgroup too.
        assertEquals(4, Global.con.getCount("Groups", ""));
        assertEquals(3, Global.con.getCount("Images", ""));
        assertEquals("Shop", text(main, R.id.textTitle));
        assertEquals("Guest", text(main, R.id.textUser));
        assertEquals("Sale", text(main.findViewById(R.id.linearGallery), R.id.textName));
        // Only top groups are shown, two per row as GroupsColumn 2 sets, which leaves an empty
        // cell after Bread.
        assertEquals(Arrays.asList("Fruit,Milk", "Bread,"), names(main.findViewById(R.id.listGroups)));
    }

    @Test
    public void changedUpdateImageGuidReloadsTheImages() throws Exception {
        serverData(image());
        start();
        // Bytes that differ from the originals by one extra byte.
        byte[] newImage = Arrays.copyOf(image(), image().length + 1);
        server.execSQL("update images set Data = ?", newImage);

        // UpdateImageGUID is unchanged, so the local image keeps its old bytes.
        start();
        assertArrayEquals(image(), Global.con.rawQuery("select Data from Images where GUID = 'a1'").getBlob("Data"));

        // A new value makes the next start copy the images again.
        server.execSQL("update options set Name = 'u2' where KeyName = 'UpdateImageGUID'");
        start();
        assertArrayEquals(newImage, Global.con.rawQuery("select Data from Images where GUID = 'a1'").getBlob("Data"));
        assertEquals("u2", Setting.getUpdateImageGUID());
    }

    @Test
    public void serverVersionAndUpdateImages() {
        server.execSQL("insert into mats (GUID, Name) values ('m1', 'Tea'), ('m2', 'Rice')");
        server.execSQL("insert into groups (GUID, Name) values ('a1', 'Fruit')");
        server.execSQL("insert into images (GUID, Data) values ('m1', 'x'), ('a1', 'x')");
        start();

        int version = Sync.network.getVersion();
        String text = server.rawQuery("select version() as v").getStr("v");
        // getVersion packs the server version as major × 10000 + minor × 100 + patch. For example,
        // 100411 gives 100411 / 10000 = 10, 100411 / 100 % 100 = 4 and 100411 % 100 = 11, which
        // must match the start of version().
        assertTrue(text, text.startsWith(version / 10000 + "." + version / 100 % 100 + "." + version % 100));
        // m1 and a1 have image rows and m2 has none, so updateImages sets IsImage to 1 for m1 and
        // a1 and to 0 for m2.
        Sync.network.updateImages();
        assertEquals(1, server.getCount("mats", "IsImage = 1 and GUID = 'm1'"));
        assertEquals(1, server.getCount("mats", "IsImage = 0 and GUID = 'm2'"));
        assertEquals(1, server.getCount("groups", "IsImage = 1"));
    }
}
