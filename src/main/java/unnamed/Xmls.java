package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * XML resources (R.xml): the pack list.
 */
public final class Xmls {

    private Xmls() {}

    public static final int packs = R.xml.packs;
}
