package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Keys (R.string) of the app preferences kept by the ad listeners.
 */
public final class Prefs {

    private Prefs() {}

    public static final int LAST_AD_TIME = R.string.pref_last_ad_time;
}
