package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Settings keys (R.string) of the crop screen.
 */
public final class KeyIds {

    private KeyIds() {}

    public static final int lastCropMode = R.string.key_last_crop_mode;
}
