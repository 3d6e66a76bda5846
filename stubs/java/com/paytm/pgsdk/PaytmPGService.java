/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves. Written from the
 * app's calls only. It takes no money and opens no payment page: startPaymentTransaction answers
 * the callback, on the main thread, with an unpaid transaction (STATUS=TXN_FAILURE) for the
 * order's ORDER_ID and TXN_AMOUNT. Only a test may make it answer paid, by calling
 * setAnswerPaid(true) (nothing in the app or the stand-ins calls it); then the answer has
 * STATUS=TXN_SUCCESS. The answer is a Bundle, which the app reads through its toString().
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class PaytmPGService {

    private static volatile boolean answerPaid = false;

    /** For tests only: true makes later transactions answer paid, false (the default) unpaid. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The app passes null as the second argument (a client certificate); the stand-in needs none. */
    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        HashMap<String, String> params = order == null ? new HashMap<String, String>() : order.getRequestParamMap();
        final Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        if (answerPaid) {
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPMSG", "Txn Success");
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Not paid");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
