/*
 * Stand-in for the Fabric SDK's Kit (crash-report service, defunct and not served): nothing.
 */
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
