package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's banner view: an empty view that takes its unit id and listener, and
 * a(AdRequest) (load) does nothing, so no banner is ever shown and the listener is never called.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(AdListener listener) {
    }

    /** Loads an ad: nothing happens. */
    public void a(AdRequest request) {
    }
}
