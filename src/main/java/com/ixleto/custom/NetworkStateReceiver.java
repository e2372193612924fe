/*
 * Forwards connectivity broadcasts to one ChangesNetworkStatus listener. onReceive asks
 * Util.isNetworkAvailable, then calls connectedInternet or disconnectedInternet.
 */
package com.ixleto.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixleto.model.ChangesNetworkStatus;
import com.ixleto.utils.Util;

/**
 * Tells its listener whether the device is online each time connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private ChangesNetworkStatus mListener;

    public NetworkStateReceiver() {
    }

    public void setmListener(ChangesNetworkStatus mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives before setmListener, or after it was given null, is dropped
        // without a check.
        if (mListener == null) {
            return;
        }
        // An active network that reports itself connected counts as online. A missing connectivity
        // manager or no active network counts as offline.
        if (Util.isNetworkAvailable(context)) {
            mListener.connectedInternet();
        } else {
            mListener.disconnectedInternet();
        }
    }
}
