/*
 * Broadcast callback that keeps a LocationPreference in step with its stored settings.
 */
package com.oblatia.preference;

import android.content.SharedPreferences;

import tiny.lib.misc.utils.ChangeCallback;

/**
 * On LocationPreference.CHANGED_ACTION from anyone but this preference, reloads its stored value.
 */
final class PreferenceChangeCallback implements ChangeCallback {
    final LocationPreference preference;

    PreferenceChangeCallback(LocationPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onChanged(String key, Object... args) {
        SharedPreferences prefs = preference.getSharedPreferences();
        // args[0] is taken as the sender, so a change the preference broadcast itself is not
        // reloaded. A broadcast without arguments counts as coming from elsewhere. Nothing is
        // reloaded until the preference has SharedPreferences.
        if ((args.length == 0 || args[0] != preference) && prefs != null) {
            preference.applySharedPreferences(prefs);
        }
    }
}
