/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry serves. Written from the
 * app's calls only: the order's request parameters (MID, ORDER_ID, TXN_AMOUNT, ...) as the app
 * puts them, kept for PaytmPGService.
 */
package com.paytm.pgsdk;

import java.util.HashMap;

public class PaytmOrder {

    private final HashMap<String, String> requestParamMap;

    public PaytmOrder(HashMap<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }

    HashMap<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
