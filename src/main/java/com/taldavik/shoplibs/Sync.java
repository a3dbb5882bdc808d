package com.taldavik.shoplibs;

import android.app.Activity;

/** The connection to the shop's server and the sending of the logged-in customer's bills. */
public class Sync {
    public static UpdateNetwork network;

    public static void sendBill(Activity activity, String paymentBill, String notes, int indexAddress, int payType) {
        network.sendOrder(activity, Setting.customerGUID, paymentBill, notes, indexAddress, payType);
    }

    public static void sendPayment(Activity activity, String paymentBill, String reference, double amount,
                                   String notes, int indexAddress, int payType) {
        network.sendPayment(activity, Setting.customerGUID, paymentBill, reference, amount, notes, indexAddress, payType);
    }
}
