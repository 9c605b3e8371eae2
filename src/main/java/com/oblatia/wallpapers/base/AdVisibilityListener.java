package com.oblatia.wallpapers.base;

import android.view.View;

final class AdVisibilityListener extends AdListenerBase {

    final WallpaperSettingActivity activity;

    AdVisibilityListener(WallpaperSettingActivity a) {
        super();
        this.activity = a;
    }

    /**
     * The overload taking an error code hides the ad container. The overload without one shows it.
     */
    @Override
    public void a(int errorCode) {
        activity.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void a() {
        activity.adContainer.setVisibility(View.VISIBLE);
    }

}
