/*
 * Holds R.layout ids as int constants for inflation code; each value is an id to pass to an
 * inflater, not a view.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Layouts (R.layout) of list items, dialogs, preference widgets and the dream.
 */
public final class LayoutIds {

    private LayoutIds() {}

    public static final int cropModeListItem = R.layout.crop_mode_list_item;
    public static final int dream = R.layout.dream;
    public static final int locationDialog = R.layout.location_dialog;
    public static final int locationPreferenceWidget = R.layout.location_preference_widget;
    public static final int packDetails = R.layout.pack_details;
    public static final int packListItem = R.layout.pack_list_item;
    /**
     * A second layout for the pack list item, kept beside packListItem; both are plain ids.
     */
    public static final int packListItemCompact = R.layout.pack_list_item_compact;
    public static final int previewItem = R.layout.preview_item;
    public static final int radioBoxWidget = R.layout.radio_box_widget;
    public static final int weatherForecastWidget = R.layout.weather_forecast_widget;
}
