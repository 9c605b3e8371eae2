package tiny.lib.misc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * A SharedPreferences file read and written by resource ids: a key is a string resource whose
 * text is the stored key, a default is a typed resource (string, integer or bool). Reads accept
 * whatever type preference widgets stored (String, Integer, Long, Float or Boolean) and give the
 * default when the stored value can't be read as the asked type.
 */
public class Preferences {

    protected final Context context;
    private final SharedPreferences prefs;

    public Preferences(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    protected String key(int keyRes) {
        return res().getString(keyRes);
    }

    private Resources res() {
        return context.getResources();
    }

    private Object get(int keyRes) {
        return getSharedPreferences().getAll().get(key(keyRes));
    }

    public String getString(int keyRes, int defRes) {
        Object v = get(keyRes);
        return v != null ? String.valueOf(v) : res().getString(defRes);
    }

    public int getInt(int keyRes, int defRes) {
        Number n = toNumber(get(keyRes));
        return n != null ? n.intValue() : res().getInteger(defRes);
    }

    /** A float whose default is an integer resource. */
    public float getFloat(int keyRes, int defIntRes) {
        Number n = toNumber(get(keyRes));
        return n != null ? n.floatValue() : (float) res().getInteger(defIntRes);
    }

    public boolean getBoolean(int keyRes, int defRes) {
        Object v = get(keyRes);
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        if (v instanceof String && ("true".equalsIgnoreCase((String) v) || "false".equalsIgnoreCase((String) v))) {
            return Boolean.parseBoolean((String) v);
        }
        return res().getBoolean(defRes);
    }

    public void putInt(int keyRes, int value) {
        getSharedPreferences().edit().putInt(key(keyRes), value).apply();
    }

    public void putLong(int keyRes, long value) {
        getSharedPreferences().edit().putLong(key(keyRes), value).apply();
    }

    public void putString(int keyRes, String value) {
        getSharedPreferences().edit().putString(key(keyRes), value).apply();
    }

    private static Number toNumber(Object v) {
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof String) {
            try {
                return Double.valueOf(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
