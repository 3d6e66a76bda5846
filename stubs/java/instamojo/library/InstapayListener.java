/*
 * Stand-in for the Instamojo payment SDK (instamojo.library), which no registry serves. Written
 * from the app's calls only: how InstamojoPay reports the end of a payment.
 */
package instamojo.library;

public interface InstapayListener {

    void onSuccess(String response);

    void onFailure(int code, String reason);
}
