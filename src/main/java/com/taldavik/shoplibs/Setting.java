/*
 * Keeps settings in static fields mirrored from a private SharedPreferences file. load must run
 * before any getter or setter, since it opens the file and then reads the server options. Each
 * setter updates the static field and the stored value together.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences: the logged-in customer, the server's options
 * (KeyName = Name) and the last bill sent.
 */
public class Setting {
    /**
     * Null until load runs; every read and write below needs it.
     */
    private static SharedPreferences pref;

    public static String customerGUID = "";
    /**
     * The default is used when the server gives no valid value.
     */
    public static int groupsColumn = 2;
    public static boolean isWebReceive = false;
    public static String webUpdateImageGUID = "";
    public static String paymentBill = "";
    public static String referenceBill = "";
    public static String paymentNotes = "";
    public static int indexAddress = 0;

    public static void load(Context context) {
        pref = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // A missing key reads as "", so no customer means a guest.
        customerGUID = getStr("CustomerGUID");
        paymentBill = getStr("PaymentBill");
        referenceBill = getStr("ReferenceBill");
        paymentNotes = getStr("PaymentNotes");
        indexAddress = pref.getInt("IndexAddress", 0);
        reloadSettingWeb();
    }

    public static String getStr(String key) {
        return pref.getString(key, "");
    }

    public static void setStr(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /** The server's options, copied by syncOptions. */
    public static void reloadSettingWeb() {
        try {
            // A missing or non-numeric value, such as "", falls back to 2.
            groupsColumn = Integer.parseInt(getStr("GroupsColumn"));
        } catch (NumberFormatException e) {
            groupsColumn = 2;
        }
        // Only the exact string "1" turns this on.
        isWebReceive = getStr("IsWebReceive").equals("1");
        webUpdateImageGUID = getStr("UpdateImageGUID");
    }

    /** The server's UpdateImageGUID that the local images were loaded for. */
    public static String getUpdateImageGUID() {
        return getStr("LocalUpdateImageGUID");
    }

    /**
     * Records that the local pictures now match the server's current UpdateImageGUID.
     */
    public static void setUpdateImageGUID() {
        setStr("LocalUpdateImageGUID", webUpdateImageGUID);
    }

    public static void setCustomerGUID(String guid) {
        // The field and the stored value change together, so the next load sees the same customer.
        customerGUID = guid;
        setStr("CustomerGUID", guid);
    }

    public static void setPayment(String bill, String reference, String resp, String amount, String notes, int index) {
        paymentBill = bill;
        referenceBill = reference;
        paymentNotes = notes;
        indexAddress = index;
        // All payment values go through one editor, and apply writes them in the background.
        pref.edit().putString("PaymentBill", bill).putString("ReferenceBill", reference)
                .putString("PaymentResp", resp).putString("PaymentAmount", amount)
                .putString("PaymentNotes", notes).putInt("IndexAddress", index).apply();
    }
}
