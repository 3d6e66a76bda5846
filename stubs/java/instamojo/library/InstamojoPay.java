/*
 * Stand-in for the Instamojo payment SDK (instamojo.library), which no registry serves. Written
 * from the app's calls only. It takes no money and opens no payment page. The app registers it as
 * a BroadcastReceiver for "ai.devsupport.instamojo" and then calls start(): start() sends that
 * broadcast within the app, and when this receiver gets it, it answers the listener given to
 * start(): onFailure(1, "Payment not completed"), as nothing was paid. Only a test may make it
 * answer paid, by calling setAnswerPaid(true) (nothing in the app or the stand-ins calls it); then
 * the listener gets onSuccess with "status=success:orderId=..:txnId=..:paymentId=..:token=..",
 * fresh ids each time. Each receiver answers only its own start(), once.
 */
package instamojo.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class InstamojoPay extends BroadcastReceiver {

    static final String ACTION = "ai.devsupport.instamojo";

    private static volatile boolean answerPaid = false;
    private static int started = 0;

    /** For tests only: true makes later payments answer paid, false (the default) unpaid. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    private InstapayListener listener;
    private int paymentNumber = -1;

    public InstamojoPay() {
    }

    /** pay holds the app's payment details (amount, purpose, email, ...); the stand-in keeps none of them. */
    public void start(Activity activity, JSONObject pay, InstapayListener listener) {
        this.listener = listener;
        synchronized (InstamojoPay.class) {
            paymentNumber = ++started;
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage(activity.getPackageName());
        intent.putExtra("paymentNumber", paymentNumber);
        intent.putExtra("paid", answerPaid);
        activity.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent.getIntExtra("paymentNumber", 0) != paymentNumber) {
            return;
        }
        InstapayListener answered = listener;
        listener = null;
        if (intent.getBooleanExtra("paid", false)) {
            String id = System.currentTimeMillis() + "" + paymentNumber;
            answered.onSuccess("status=success:orderId=ORD" + id + ":txnId=TXN" + id
                    + ":paymentId=PAY" + id + ":token=TOK" + id);
        } else {
            answered.onFailure(1, "Payment not completed");
        }
    }
}
