/*
 * Gives layout view ids short Java names for the screens that look views up. The location dialog
 * is one of them: the tests find its search field and checkbox through searchInput and
 * useLocationCheckBox. Each field copies one R.id value, and the list is kept in alphabetical
 * order.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * View ids (R.id) of the pack details, dialogs, preference widgets, preview and dream layouts.
 */
public final class ViewIds {

    /**
     * Constants only; never instantiated.
     */
    private ViewIds() {}

    /**
     * These ids are meant for findViewById or an equivalent lookup. A view that is missing from
     * the inflated layout gives null there, not an error here.
     */
    public static final int actionButton = R.id.action_button;
    public static final int actionButtonRow = R.id.action_button_row;
    public static final int adContainer = R.id.ad_container;
    public static final int applyButton = R.id.apply_button;
    public static final int closeButton = R.id.close_button;
    public static final int container = R.id.container;
    public static final int currentLocationContainer = R.id.current_location_container;
    public static final int currentLocationView = R.id.current_location_view;
    public static final int description = R.id.description;
    public static final int downloadIcon = R.id.download_icon;
    public static final int downloadPanel = R.id.download_panel;
    public static final int downloadingPanel = R.id.downloading_panel;
    public static final int forecastIcon = R.id.forecast_icon;
    public static final int fullScreen = R.id.full_screen;
    public static final int icon = R.id.icon;
    public static final int installPanel = R.id.install_panel;
    public static final int moreAppsButton = R.id.more_apps_button;
    public static final int moreAppsIcon = R.id.more_apps_icon;
    public static final int percentText = R.id.percent_text;
    public static final int previewContainer = R.id.preview_container;
    public static final int previewGrid = R.id.preview_grid;
    public static final int previewImage = R.id.preview_image;
    public static final int progressBar = R.id.progress_bar;
    public static final int progressPanel = R.id.progress_panel;
    public static final int progressText = R.id.progress_text;
    public static final int purchaseRow = R.id.purchase_row;
    /**
     * rateFooter, rateMessage and ratePromo share their names with fields of Strings, but those
     * are R.string texts and these are R.id views. Passing one where the other is expected still
     * compiles, because both are ints.
     */
    public static final int rateFooter = R.id.rate_footer;
    public static final int rateMessage = R.id.rate_message;
    public static final int ratePromo = R.id.rate_promo;
    public static final int resultsList = R.id.results_list;
    public static final int searchButton = R.id.search_button;
    public static final int searchInput = R.id.search_input;
    public static final int sizeLabel = R.id.size_label;
    public static final int summary = R.id.summary;
    public static final int testBarRoot = R.id.test_bar_root;
    public static final int tipContainer = R.id.tip_container;
    public static final int tipText = R.id.tip_text;
    public static final int unpackRow = R.id.unpack_row;
    /**
     * The location dialog test unchecks this box before it runs a typed search.
     */
    public static final int useLocationCheckBox = R.id.use_location_check_box;
    public static final int versionLabel = R.id.version_label;
}
