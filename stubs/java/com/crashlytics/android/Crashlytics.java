/*
 * Stand-in for Crashlytics (crash-report service, defunct and not served): reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
}
