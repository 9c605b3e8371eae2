/*
 * Gives the string resource ids of the pack download, donation, location and weather screens short
 * Java names, so callers use them through this class instead of R. Each field copies one R.string
 * id, and the fields are kept in alphabetical order.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Texts (R.string) of the pack download, donation, location and weather parts.
 */
public final class StringIds {

    /**
     * No instances; the class only carries constants.
     */
    private StringIds() {}

    /**
     * These are ids, not texts: each must be resolved through a Context or Resources before it is
     * shown.
     */
    public static final int albumsPremium = R.string.albums_premium;
    public static final int donateThanksMessage = R.string.donate_thanks_message;
    public static final int donateThanksTitle = R.string.donate_thanks_title;
    public static final int downloadCancelled = R.string.download_cancelled;
    public static final int downloadCompleted = R.string.download_completed;
    public static final int downloadConfirmMessage = R.string.download_confirm_message;
    public static final int downloadFailed = R.string.download_failed;
    public static final int downloadPreparing = R.string.download_preparing;
    public static final int forecastSummary = R.string.forecast_summary;
    public static final int imagesCountFormat = R.string.images_count_format;
    public static final int lastUpdated = R.string.last_updated;
    public static final int locationServiceMessage = R.string.location_service_message;
    public static final int locationToastMessage = R.string.location_toast_message;
    public static final int packSizeFormat = R.string.pack_size_format;
    public static final int unknownLocation = R.string.unknown_location;
    public static final int weatherForecastTitle = R.string.weather_forecast_title;
}
