/*
 * Outcome callback for the profile fetch. One of the two methods runs for each completed request.
 */
package com.ixleto.model;

public interface UserDataSingletonNetworkCallback {
    public void callBackSuccess();
    public void callBackFail();

}
