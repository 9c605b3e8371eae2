package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Arrays (R.array) of the crop mode list: Orientation ordinals and their names.
 */
public final class ArrayIds {

    private ArrayIds() {}

    public static final int cropModeValues = R.array.crop_mode_values;
    public static final int cropModeNames = R.array.crop_mode_names;
}
