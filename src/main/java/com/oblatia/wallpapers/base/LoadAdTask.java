package com.oblatia.wallpapers.base;

final class LoadAdTask implements Runnable {

    final WallpaperSettingActivity activity;

    LoadAdTask(WallpaperSettingActivity a) {
        super();
        this.activity = a;
    }

    /**
     * Skipped when there is no interstitial or buildAdRequest returns null.
     */
    @Override
    public final void run() {
        if (activity.interstitialAd != null) {
            com.google.android.gms.ads.b adRequest = WallpaperSettingActivity.buildAdRequest();
            if (adRequest != null) {
                activity.interstitialAd.a(adRequest);
            }
        }
    }

}
