/*
 * Each get reopens the private preferences file and looks the key up in its full map, so any
 * stored type comes back as is; a missing key gives def.
 */
package tiny.lib.misc.utils;

import android.content.Context;

import tiny.lib.misc.AppContext;

/**
 * ConfigStore kept in the private preferences file "tiny.config".
 */
public class PrefsConfigStore implements ConfigStore {

    public static final String NAME = "tiny.config";

    public Object get(String key, Object def) {
        Object value = AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getAll().get(key);
        return value != null ? value : def;
    }
}
