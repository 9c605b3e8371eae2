package com.oblatia.preference;

import android.content.SharedPreferences;

import unnamed.LocationCallback;
import unnamed.LocationInfo;

/**
 * A new fix refreshes the location preference's summary while it follows the device location.
 */
final class PreferenceLocationCallback implements LocationCallback {
    final LocationPreference preference;

    PreferenceLocationCallback(LocationPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onLocation(LocationInfo location) {
        SharedPreferences prefs = preference.getSharedPreferences();
        if (preference.value.valid && prefs != null) {
            preference.applySharedPreferences(prefs);
        }
    }
}
