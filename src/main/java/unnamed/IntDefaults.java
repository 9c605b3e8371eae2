package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Integer defaults (R.integer) of the app preferences.
 */
public final class IntDefaults {

    private IntDefaults() {}

    public static final int SPEED = R.integer.default_speed;
}
