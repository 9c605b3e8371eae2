package com.oblatia.preference;

import tiny.lib.misc.AppContext;

import unnamed.LocationCallback;
import unnamed.LocationInfo;

/**
 * A new fix while the location dialog is open marks it changed and refreshes what it shows.
 */
final class DialogLocationCallback implements LocationCallback {
    final LocationDialog dialog;

    DialogLocationCallback(LocationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLocation(LocationInfo location) {
        LocationDialog.markLocationChanged(dialog);
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                dialog.refreshResults();
            }
        });
    }
}
