package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * String arrays (R.array): the tips banner texts.
 */
public final class StringArrays {

    private StringArrays() {}

    public static final int tips = R.array.tips;
}
