/*
 * Two callbacks an implementer receives when internet connectivity is gained or lost.
 */
package com.ixleto.model;

public interface ChangesNetworkStatus {
    void connectedInternet();
    void disconnectedInternet();
}
