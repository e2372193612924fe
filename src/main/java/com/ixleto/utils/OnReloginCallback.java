/*
 * Declares a single no-argument method, OnRelogin, for implementers to provide.
 */
package com.ixleto.utils;

public interface OnReloginCallback {
    void OnRelogin();
}
