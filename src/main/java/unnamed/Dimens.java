package unnamed;

import android.view.ViewGroup;

import com.oblatia.wallpapers.fx.sphere.R;

import tiny.lib.misc.AppContext;

/**
 * Layout sizes used in code: layout params and pixel sizes (not resource ids).
 */
public final class Dimens {

    /** Width of the image picker's tab header, in pixels or MATCH_PARENT. */
    public static final int headerWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    /** Height of the image picker's pager, in pixels. */
    public static final int pagerHeight = AppContext.getResources().getDimensionPixelSize(R.dimen.image_picker_pager_height);

    private static final Dimens instance = new Dimens();

    private Dimens() {}

    public static Dimens getInstance() {
        return instance;
    }

    /** MATCH_PARENT both ways. */
    public ViewGroup.LayoutParams fullScreenParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The same as fullScreenParams. */
    public ViewGroup.LayoutParams getFillParams() {
        return fullScreenParams();
    }
}
