/*
 * Ad listener base that stores when each ad was closed, in preferences.
 */
package com.oblatia.wallpapers.base;

import com.google.android.gms.ads.AdListener;
import unnamed.Prefs;

class AdListenerBase extends AdListener {
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // Saved as epoch milliseconds under LAST_AD_TIME.
        App.getUtilsService().getPreferences().putLong(Prefs.LAST_AD_TIME, System.currentTimeMillis());
    }


}
