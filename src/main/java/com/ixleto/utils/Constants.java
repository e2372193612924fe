/*
 * Holds one string key and one integer request code, both named for signatures.
 */
package com.ixleto.utils;

public class Constants {
    public static final String KEY_SIGNATURE = "signature";
    public static final int REQUEST_SIGNATURE = 1;
}
