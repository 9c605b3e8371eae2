package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Layouts (R.layout) of the image picker, slideshow, background preference and rate dialog.
 */
public final class Layouts {

    private Layouts() {}

    public static final int imagePickerFragment = R.layout.image_picker_fragment;
    public static final int image_selector_widget = R.layout.image_selector_widget;
    public static final int rateDialog = R.layout.rate_dialog;
    public static final int slideshowFragment = R.layout.slideshow_fragment;
    public static final int slideshowItem = R.layout.slideshow_item;
}
