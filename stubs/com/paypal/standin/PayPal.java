// Stand-in for the PayPal checkout service (billing, not rebuilt here): no money moves. It answers
// unpaid; only a test's own call to setPaid makes it answer paid, with a reference of its own.
package com.paypal.standin;

import java.util.UUID;

public class PayPal {
    public interface Listener {
        void onAnswer(boolean isPaid, String reference, String resp);
    }

    private static boolean isPaid = false;
    private final String clientID;

    public PayPal(String clientID_) {
        clientID = clientID_;
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid_) {
        isPaid = isPaid_;
    }

    public void pay(double amount, String currency, Listener listener) {
        if (!isPaid) {
            listener.onAnswer(false, "", "");
            return;
        }
        String reference = "PAY-" + UUID.randomUUID();
        listener.onAnswer(true, reference, "{\"client\":\"" + clientID + "\",\"id\":\"" + reference
                + "\",\"amount\":\"" + amount + "\",\"currency\":\"" + currency + "\",\"state\":\"approved\"}");
    }
}
