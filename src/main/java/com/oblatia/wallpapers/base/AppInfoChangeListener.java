/*
 * Responds to app-info change events by logging the debug flag, then updating the activity's state
 * and refreshing its app info.
 */
package com.oblatia.wallpapers.base;

import tiny.lib.misc.utils.EventListener;
import unnamed.Log2;

final class AppInfoChangeListener implements EventListener {

    final WallpaperSettingActivity activity;

    AppInfoChangeListener(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(String eventType, Object... data) {
        // Event type and data are ignored, so every event fires the same refresh.
        Log2.info("AppInfo changed, %s", activity.appInfo.isDebug());
        activity.updateState();
        activity.refreshAppInfo();
    }

}
