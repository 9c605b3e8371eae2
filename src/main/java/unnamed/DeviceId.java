package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A per-install id that needs no permission: a random UUID made on first use and kept in private
 * preferences, so it stays the same from run to run.
 */
public final class DeviceId {

    private static final String PREFS = "device_id";
    private static final String KEY = "id";

    private DeviceId() {}

    public static synchronized String get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
