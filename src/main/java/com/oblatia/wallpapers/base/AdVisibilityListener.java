package com.oblatia.wallpapers.base;

import android.view.View;

final class AdVisibilityListener extends AdListenerBase {

    final WallpaperSettingActivity activity;

    AdVisibilityListener(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * A failed load hides the ad container. A loaded ad shows it.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        activity.adContainer.setVisibility(View.VISIBLE);
    }

}
