package com.oblatia.preference;

import android.widget.TextView;

import com.oblatia.wallpapers.base.SettingsManager;

import tiny.lib.misc.utils.BackgroundTask;

import unnamed.LocationInfo;

/**
 * Looks up the place name of a location in the background (for the device location, of the
 * last fix), then shows the summary in the view.
 */
final class LocationLoader extends BackgroundTask {
    final LocationInfo info;
    final TextView view;

    LocationLoader(LocationInfo info, TextView view) {
        this.info = info;
        this.view = view;
    }

    @Override
    public void run() {
        LocationInfo target = info.valid ? SettingsManager.getInstance().getStoredSettings() : info;
        if (target.isInRange() && !target.hasFreshName()) {
            target.resolveName(true);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(LocationPreference.formatSummary(info));
            }
        });
    }
}
