package tiny.lib.misc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences over the private SharedPreferences file named by getName().
 */
public abstract class Settings extends Preferences {

    public Settings(Context context) {
        super(context, null);
    }

    public abstract String getName();

    @Override
    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(getName(), Context.MODE_PRIVATE);
    }
}
