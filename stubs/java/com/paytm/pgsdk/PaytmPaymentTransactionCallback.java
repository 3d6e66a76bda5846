/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves. Written from the
 * app's calls only: the callbacks the app implements. The stand-in service only ever calls
 * onTransactionResponse.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void clientAuthenticationFailed(String inErrorMessage);

    void someUIErrorOccurred(String inErrorMessage);

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);

    void onErrorProceed(String inErrorMessage);
}
