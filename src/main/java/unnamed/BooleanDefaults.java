package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Boolean defaults (R.bool) of the app preferences.
 */
public final class BooleanDefaults {

    private BooleanDefaults() {}

    public static final int KEEP_CONTEXT_ON_PAUSE = R.bool.default_keep_context_on_pause;
}
