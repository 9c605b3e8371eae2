/*
 * Base class for weather sources. The constructor runs the subclass's initialize, which fills
 * baseUrl and the languageIds table, and then takes the shared WeatherCache instance. Subclasses
 * fetch XML through fetchDocument, key cached results with toQueryParam, and choose the request
 * language with getLanguageId.
 */
package unnamed;

import android.location.Location;
import android.net.Uri;

import com.oblatia.weather.LocationResult;
import com.oblatia.weather.WeatherCache;
import com.oblatia.weather.WeatherForecastInfo;
import com.oblatia.weather.WeatherHttpClient;
import com.oblatia.weather.WeatherInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

import org.w3c.dom.Document;

import tiny.lib.misc.AppContext;

public abstract class WeatherProvider {

	protected WeatherCache cache;
	protected String baseUrl;

	protected static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

	protected final HashMap<String, String> languageIds = new HashMap<>();


	protected WeatherProvider() {
		// initialize runs before the cache is assigned and before any subclass field initializers,
		// so it must not use the cache or depend on those fields.
		initialize();
		cache = WeatherCache.getInstance();
	}

	protected abstract void initialize();

	/**
	 * Tries the ISO3 language and country joined by an underscore, then the language alone, then
	 * the "" entry. A locale without a three-letter code throws MissingResourceException, which
	 * also falls back to "". For example, a locale reporting "ita" with no pair entry gets "8".
	 */
	protected final String getLanguageId() {
		Locale locale = AppContext.getResources().getConfiguration().locale;
		String lang;

		if (locale == null) {
			lang = languageIds.get("");
		} else {
			try {
				lang = languageIds.get(locale.getISO3Language() + "_" + locale.getISO3Country());
				if (lang == null) {
					lang = languageIds.get(locale.getISO3Language());
					if (lang == null) {
						lang = languageIds.get("");
					}
				}
			} catch (MissingResourceException e) {
				lang = languageIds.get("");
			}
		}
		return lang;
	}


	public abstract WeatherInfo getCurrentWeather(Location location);

	public abstract WeatherForecastInfo[] getForecasts();

	public abstract LocationResult[] searchLocations(String query);

	public abstract Location resolveLocation(LocationResult location);

	public abstract LocationResult lookupLocation(Location currentLocation);


	protected static Document fetchDocument(String url) {
		Document doc = null;
		try {
			WeatherHttpClient httpClient = new WeatherHttpClient();
			doc = httpClient.get(url);
			// An empty reply counts as a failure, so callers get either null or a document that
			// has a root element.
			if (doc == null || doc.getDocumentElement() == null) {
				throw new RuntimeException("no reply or server reply is empty");
			}
		} catch (Exception e) {
			doc = null;
			Log2.warn("weather retrieve failed, url=%s", e, WeatherHttpClient.formatUrl(url));
		}

		return doc;
	}


	protected static String toQueryParam(String methodName, String url) {
		return methodName + "=" + url;
	}


	public final String buildLocationKey(Location location) {
		// For example, code "aw" at 40.7128, -74.006 gives "AW|40.71|-74.01". A null location
		// gives "".
		return location == null ? "" : String.format((Locale) null, "%s|%.2f|%.2f", getProviderCode().toUpperCase(),
				(float) location.getLatitude(), (float) location.getLongitude());
	}


	public abstract String getProviderCode();

	public abstract String getProviderName();

	public abstract int getSourceId();

	public abstract Uri getLogoUri();

}
