package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial ad: it takes its unit id and listener, and loadAd
 * does nothing, so no ad is ever shown and the listener is never called.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Sets the listener. */
    public void setAdListener(AdListener listener) {
    }

    /** Loads an ad: nothing happens. */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded and can be shown: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
