package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Texts (R.string) of the renderer: the next-image toast and the default background URI.
 */
public final class StringRes {

    private StringRes() {}

    public static final int DEFAULT_BACKGROUND = R.string.default_background;
    public static final int NEXT_IMAGE = R.string.next_image;
}
