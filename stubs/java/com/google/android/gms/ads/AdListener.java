package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener: onAdLoaded(), onAdFailedToLoad(int), and
 * onAdLeftApplication() and onAdClosed() when the user leaves for the ad or closes it. The
 * stand-in SDK never calls it.
 */
public class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
