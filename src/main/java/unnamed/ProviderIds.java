/*
 * Holds R.drawable ids as int constants under one class; ACCUWEATHER is the one upper-case field,
 * and the rest are crop, location, lock and rate icons.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Drawables (R.drawable): weather provider logo, crop handles and modes, location, lock and rate icons.
 */
public final class ProviderIds {

    private ProviderIds() {}

    public static final int ACCUWEATHER = R.drawable.accuweather;
    public static final int cropHandleSide = R.drawable.crop_handle_side;
    public static final int cropHandleTop = R.drawable.crop_handle_top;
    /**
     * The four crop-mode fields, universal, portrait, landscape and custom, drop the crop_mode_
     * prefix of the drawables they copy.
     */
    public static final int universal = R.drawable.crop_mode_universal;
    public static final int portrait = R.drawable.crop_mode_portrait;
    public static final int landscape = R.drawable.crop_mode_landscape;
    public static final int custom = R.drawable.crop_mode_custom;
    public static final int locationIcon = R.drawable.location_icon;
    public static final int lockedIcon = R.drawable.locked_icon;
    public static final int unlockedIcon = R.drawable.unlocked_icon;
    public static final int rateIcon = R.drawable.rate_icon;
}
