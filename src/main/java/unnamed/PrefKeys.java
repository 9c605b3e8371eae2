package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Keys (R.string, the text is the stored key, see LibUtils.keyName) and string defaults of the app preferences.
 */
public final class PrefKeys {

    private PrefKeys() {}

    public static final int SPEED = R.string.pref_speed;
    public static final int KEEP_CONTEXT_ON_PAUSE = R.string.pref_keep_context_on_pause;
    public static final int LOCATION = R.string.pref_location;
    public static final int LOCATION_DEFAULT = R.string.default_location;
    public static final int LAST_FIX = R.string.pref_last_fix;
    public static final int LAST_FIX_DEFAULT = R.string.default_last_fix;
}
