/*
 * Gathers generated R.id values into named int constants, so code can refer to these views and
 * menu items through one class instead of R.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * View and menu-item ids (R.id) of the image selector, pack list and slideshow screens.
 */
public final class Ids {

    private Ids() {}

    public static final int details = R.id.details;
    public static final int title = R.id.title;
    public static final int summary = R.id.summary;
    public static final int icon = R.id.icon;
    public static final int preview = R.id.preview;
    public static final int placeholder = R.id.placeholder;
    public static final int preview_image = R.id.preview_image;
    public static final int header = R.id.header;
    public static final int confirm = R.id.confirm;
    public static final int image = R.id.image;
    /**
     * The camel-case field name differs from the resource it copies, pick_image.
     */
    public static final int pickImage = R.id.pick_image;
}
