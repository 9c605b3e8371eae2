package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Drawables (R.drawable) of the pack download button.
 */
public final class DrawableIds {

    private DrawableIds() {}

    public static final int download = R.drawable.download;
    public static final int stop = R.drawable.stop;
}
