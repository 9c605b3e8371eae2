/*
 * Holds the slideshow menu's resource id for menu inflation.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Menus (R.menu).
 */
public final class Menus {

    private Menus() {}

    public static final int slideshow = R.menu.slideshow;
}
