/*
 * Starts the system location source settings from the held activity, then has LocationDialog show
 * its toast. The which argument is ignored, so any button wired to this listener does the same.
 */
package com.oblatia.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Yes" on the location services prompt: opens the system location settings.
 */
final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final LocationDialog dialog;
    final Activity activity;

    OpenSettingsClickListener(LocationDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        LocationDialog.showLocationToast();
    }
}
