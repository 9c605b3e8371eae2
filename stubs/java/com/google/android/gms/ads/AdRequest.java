package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request. It carries nothing.
 */
public class AdRequest {

    public AdRequest() {
    }
}
