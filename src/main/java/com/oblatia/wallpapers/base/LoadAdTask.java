/*
 * Runnable that loads a new interstitial ad request into the settings activity's interstitial ad.
 */
package com.oblatia.wallpapers.base;

import com.google.android.gms.ads.AdRequest;

final class LoadAdTask implements Runnable {

    final WallpaperSettingActivity activity;

    LoadAdTask(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Skipped when there is no interstitial ad.
        if (activity.interstitialAd != null) {
            AdRequest adRequest = WallpaperSettingActivity.buildAdRequest();
            // A null request means nothing is loaded.
            if (adRequest != null) {
                activity.interstitialAd.loadAd(adRequest);
            }
        }
    }

}
