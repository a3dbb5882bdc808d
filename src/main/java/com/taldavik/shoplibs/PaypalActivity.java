package com.taldavik.shoplibs;

import com.paypal.standin.PayPal;

/**
 * A screen that can take a payment by PayPal: sendPayment asks for paymentAmount in priceCode,
 * and a paid answer gives referenceBill and confirmationPayment.
 */
public class PaypalActivity extends BaseActivity {
    public String paypalClientID = "";
    public String priceCode = "";
    public double paymentAmount = 0;
    public String referenceBill = "";
    private PayPal payPal;

    public void startPayment() {
        if (!paypalClientID.equals(""))
            payPal = new PayPal(paypalClientID);
    }

    public void sendPayment() {
        payPal.pay(paymentAmount, priceCode, new PayPal.Listener() {
            @Override
            public void onAnswer(boolean isPaid, String reference, String resp) {
                if (isPaid) {
                    referenceBill = reference;
                    confirmationPayment(resp);
                } else
                    Global.showMes(R.string.mes_payment_not_completed);
            }
        });
    }

    /** The bill was handed on to be sent. */
    public boolean sendOrder(String paymentBill, int payType) {
        Global.addMes("sendOrder: " + paymentBill + " " + payType);
        return true;
    }

    /** The payment was confirmed with the answer resp. */
    public void confirmationPayment(String resp) {
        Global.addMes("confirmationPayment: " + resp);
    }
}
