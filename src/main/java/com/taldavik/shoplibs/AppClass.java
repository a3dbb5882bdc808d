/*
 * Holds plain row types for branches, groups, list lines, web state and the user. Their string
 * fields start as "" and their numbers as 0, except fact, which starts at 1.
 */
package com.taldavik.shoplibs;

import android.graphics.Bitmap;

public class AppClass {
    public static class TBranchRow {
        public String Guid = "", Name = "", Address = "", Email = "", Phone = "", Mobile = "", Notes = "";
        public double Latitude = 0, Longitude = 0;
        public boolean IsImage = false;
        public Bitmap bmp;
    }

    public static class TGroupRow {
        public String GUID = "", name = "", latinName = "";
        public boolean isImage = false;
        public Bitmap bmp;

        /** The name in the column that Global.getFieldName1() names. */
        public String getName() {
            // For example, on an Arabic or Persian device this returns name; on any other language
            // it returns latinName.
            return Global.getFieldName1().equals("Name") ? name : latinName;
        }
    }

    /** A line of the cart, of the last bill, of the gallery or of the materials. */
    public static class TListRow {
        public int num = 0;
        public String GUID = "", MatGUID = "", name = "", unity = "", notes = "";
        /**
         * fact starts at 1.
         */
        public double qty = 0, price = 0, fact = 1;
        public boolean isImage = false;
        public Bitmap bmp;
    }

    public static class TStateWeb {
        public int state = 0;
        public String notes = "";
    }

    public static class TUserInfo {
        public String name = "", latinName = "", address1 = "", address2 = "", phone = "", email = "";
        /**
         * A value of 1 makes AdapterMats show wholesale prices instead of consumer prices.
         */
        public int defPrice = 0;
    }
}
