package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's device parameters (salt, package name, Android ID).
 * It only holds the values.
 */
public class a {

    final byte[] salt;
    final String packageName;
    final String androidId;

    public a(byte[] salt, String packageName, String androidId) {
        this.salt = salt;
        this.packageName = packageName;
        this.androidId = androidId;
    }
}
