package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's banner view: an empty view that takes its unit id and listener, and
 * loadAd does nothing, so no banner is ever shown and the listener is never called.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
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
}
