/*
 * Declares two callbacks: one taking a URL, one reporting refresh success.
 */
package com.quaneno.app;

public interface MyCustomInterface {
    void callbackMethod(String url);
    void refreshDetails(boolean success);
}
