package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's device parameters (salt, package name, Android ID).
 * The refusing checker reads none of them, so it keeps nothing.
 */
public class a {

    public a(byte[] salt, String packageName, String androidId) {
    }
}
