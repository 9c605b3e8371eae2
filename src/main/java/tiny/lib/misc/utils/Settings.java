package tiny.lib.misc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import tiny.lib.misc.AppContext;

/**
 * Preferences over the private SharedPreferences file named by getName(), opened in the
 * current application at each use.
 */
public abstract class Settings extends Preferences {

    public Settings(Context context) {
        super(context, null);
    }

    public abstract String getName();

    @Override
    public SharedPreferences getSharedPreferences() {
        return AppContext.getContext().getSharedPreferences(getName(), Context.MODE_PRIVATE);
    }
}
