/*
 * Stand-in for the Fabric SDK (crash-report service, defunct and not served): starting it does
 * nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
