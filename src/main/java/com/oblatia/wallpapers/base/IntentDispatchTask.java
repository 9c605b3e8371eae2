/*
 * Runnable that launches a stored intent with its request code through the settings activity, so
 * the launch can be posted.
 */
package com.oblatia.wallpapers.base;

import android.content.Intent;

final class IntentDispatchTask implements Runnable {

    final WallpaperSettingActivity activity;

    final Intent intent;

    final int requestCode;

    IntentDispatchTask(WallpaperSettingActivity activity, Intent intent, int code) {
        this.activity = activity;
        this.intent = intent;
        this.requestCode = code;
    }

    @Override
    public final void run() {
        activity.launchIntent(intent, requestCode);
    }

}
