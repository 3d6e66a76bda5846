/*
 * Stand-in for the Oops! No Internet library (org.imaginativeworld.oopsnointernet), which no
 * registry serves. Written from the app's calls only: what NoInternetDialogSignal tells the app
 * each time it checks the connection.
 */
package org.imaginativeworld.oopsnointernet.callbacks;

public interface ConnectionCallback {
    void hasActiveConnection(boolean hasActiveConnection);
}
