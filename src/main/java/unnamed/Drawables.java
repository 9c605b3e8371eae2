package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Drawables (R.drawable) of the background preference.
 */
public final class Drawables {

    private Drawables() {}

    public static final int slideshow_preview = R.drawable.slideshow_preview;
}
