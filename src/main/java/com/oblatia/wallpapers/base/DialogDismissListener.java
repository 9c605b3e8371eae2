/*
 * Dismiss listener that forwards every dialog dismissal to the settings activity.
 */
package com.oblatia.wallpapers.base;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final WallpaperSettingActivity activity;

    DialogDismissListener(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The dismissed dialog is not passed on, so all dialogs share one handler.
        activity.onDialogDismissed();
    }

}
