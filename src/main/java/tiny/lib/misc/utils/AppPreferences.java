package tiny.lib.misc.utils;

import android.content.SharedPreferences;

import tiny.lib.misc.AppContext;

/**
 * The application's own settings (location, speed, last fix...), read by resource ids like
 * Preferences, over a given file; AppConfig hands it the settings file.
 */
public class AppPreferences extends Preferences {

    public AppPreferences(SharedPreferences prefs) {
        super(AppContext.getContext(), prefs);
    }
}
