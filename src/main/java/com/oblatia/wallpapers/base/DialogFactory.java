/*
 * Builds the two dialogs around one activity and the shared app config; RateDialog toggles the
 * suppressed flag while it is shown.
 */
package com.oblatia.wallpapers.base;

import android.app.Activity;

import com.oblatia.wallpapers.utils.AppConfig;

import tiny.lib.misc.app.BaseDialog;

public final class DialogFactory {
    final Activity activity;
    final AppConfig appInfo;

    /**
     * Cleared when a rate dialog is shown and set again when that dialog stops.
     */
    boolean suppressed;

    public DialogFactory(Activity activity) {
        this.activity = activity;
        this.appInfo = App.getUtilsService();
    }

    public final BaseDialog createRateDialog() {
        // The rate dialog built here never shows the promo line.
        return new RateDialog(this, activity, false);
    }

    public final BaseDialog createFinishDialog(boolean finishOnDismiss) {
        return new FinishOnDismissDialog(this, activity, finishOnDismiss);
    }
}
