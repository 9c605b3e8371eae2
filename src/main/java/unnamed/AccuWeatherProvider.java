/*
 * Implements the weather provider on top of an XML weather service, turning coordinates, search
 * text or location codes into request URLs built from baseUrl and the language id. Every request
 * goes through fetchElement, which returns null both on fetch errors and on replies holding a
 * "failure" element. The DOM is then parsed into WeatherInfo, LocationResult or Location objects.
 * Each public lookup first checks the shared cache under a key of a method tag plus the full URL,
 * and only successful parses are stored. getCurrentWeather also merges in data from the registered
 * WeatherLookupService and records the forecast URL and the update time.
 */
package unnamed;

import android.location.Location;
import android.net.Uri;

import com.oblatia.weather.LocationResult;
import com.oblatia.weather.WeatherForecastInfo;
import com.oblatia.weather.WeatherInfo;
import com.oblatia.weather.WeatherService;
import com.oblatia.weather.WeatherXmlParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccuWeatherProvider extends WeatherProvider {

	protected boolean useTestServer = false;

	@Override
	protected void initialize() {
		// Endpoint names such as weather-data.asp are appended directly to this value, so the
		// configured value and the default both end with a slash.
		baseUrl = (String) tiny.lib.misc.AppContext.getConfigValue("WEATHER_BASE_URL", "http://weather-partner.example/widget/app/");

		// ISO3 language (optionally with ISO3 country) mapped to the service's language id; "" is the fallback
		languageIds.put("", "1");
		languageIds.put("eng", "1");
		languageIds.put("spa_esp", "2");
		languageIds.put("fra", "3");
		// Both three-letter forms of a language are listed (fre/fra, dut/nld, ger/deu, chi/zho,
		// slo/slk, rum/ron, cze/ces, gre/ell), so a locale reporting either code gets the same id.
		languageIds.put("fre", "3");
		languageIds.put("dan", "4");
		languageIds.put("por", "5");
		languageIds.put("dut", "6");
		languageIds.put("nld", "6");
		languageIds.put("nor", "7");
		languageIds.put("ita", "8");
		languageIds.put("ger", "9");
		languageIds.put("deu", "9");
		languageIds.put("swe", "10");
		languageIds.put("fin", "11");
		languageIds.put("chi", "12");
		languageIds.put("zho", "12");
		languageIds.put("cmn", "13");
		languageIds.put("zho_twn", "14");
		languageIds.put("spa_arg", "15");
		languageIds.put("spa", "16");
		languageIds.put("slk", "17");
		languageIds.put("slo", "17");
		languageIds.put("rum", "18");
		languageIds.put("ron", "18");
		languageIds.put("cze", "19");
		languageIds.put("ces", "19");
		languageIds.put("hun", "20");
		languageIds.put("pol", "21");
		languageIds.put("por_bra", "23");
		languageIds.put("hin", "24");
		languageIds.put("rus", "25");
		languageIds.put("ara", "26");
		languageIds.put("gre", "27");

		languageIds.put("eng_gbr", "28");
		languageIds.put("jpn", "29");
		languageIds.put("kor", "30");
		languageIds.put("tur", "31");

		languageIds.put("ell", "27");

		if (useTestServer) {
			baseUrl = WeatherXmlParser.replaceSubstring(baseUrl, "beat", 0, 3, 4);
			baseUrl = WeatherXmlParser.replaceSubstring(baseUrl, "mobilecopy", 6, 6, 0);
		}
	}


	/**
	 * Returns the root element, or null when the fetch failed or the reply holds a failure
	 * element. notFound is set to true only for the exact text "Location does not exist", set to
	 * false on success, and left untouched on other failures.
	 */
	protected final Element fetchElement(String url, ResultCallback notFound) {
		Element rootElement = null;
		Document doc = fetchDocument(url);
		if (doc != null) {
			rootElement = doc.getDocumentElement();
			// Merges adjacent text nodes so the text helpers read each value whole.
			rootElement.normalize();

			NodeList failures = rootElement.getElementsByTagName("failure");
			if (failures.getLength() > 0) {
				rootElement = null;
				String failure = WeatherXmlParser.getNodeText(failures.item(0));
				if ("Location does not exist".equals(failure) && notFound != null) {
					notFound.setNotFound(true);
					Log2.info("weather location does not exists");
				} else {
					// Replacing baseUrl with "/" keeps the host out of the log and shortens the
					// line.
					Log2.warn("weather failed with '%s', url=%s", failure, url.replace(baseUrl, "/"));
				}
			} else {
				if (notFound != null) {
					notFound.setNotFound(false);
				}
			}
		}

		return rootElement;
	}




	/**
	 * The null locale keeps '.' as the decimal separator, and coordinates are cut to two decimals.
	 * For example, 51.5074 and -0.1278 become slat=51.51&slon=-0.13, so nearby points share one
	 * URL and one cache entry.
	 */
	protected final String buildWeatherUrl(Location location) {
		return String.format((Locale) null, baseUrl + "weather-data.asp?slat=%1$.2f&slon=%2$.2f&metric=1&LangId=%3$s", (float) location.getLatitude(),
				(float) location.getLongitude(), getLanguageId());
	}

	
	@Override
	public final WeatherInfo getCurrentWeather(Location location) {
		WeatherInfo weatherInfo = null;
		String url = buildWeatherUrl(location);
		// The key holds the whole URL, so a change of language id or of rounded coordinates gives
		// a separate cache entry.
		String cacheKey = toQueryParam("getW", url);

		weatherInfo = (WeatherInfo) cache.get(cacheKey);

		if (weatherInfo == null) {
			ResultCallback notFound = new ResultCallback();
			Element rootElement = fetchElement(url, notFound);
			if (rootElement == null) {
				// A not-found result is returned with notFound set but is never cached, so the
				// next call asks the server again.
				if (notFound.isNotFound()) {
					weatherInfo = new WeatherInfo();
					weatherInfo.notFound = true;
				}
			} else {
				try {
					weatherInfo = parseWeather(rootElement);
					if (weatherInfo != null) {
						try {
							// Failures of the secondary lookup are swallowed, so they leave the
							// parsed primary data unchanged.
							WeatherLookupService lookupService = (WeatherLookupService) WeatherService.getProvider(WeatherLookupService.class);
							WeatherInfo lookupWeather = lookupService.getWeather(location);
							if (lookupWeather != null && !lookupWeather.notFound) {
								lookupWeather.mergeInto(weatherInfo);
							}
						} catch (Exception e) {
							// ignore
						}
					}

					if (weatherInfo != null) {
						 // An exception here, for example from a missing url node, is caught below
						 // and discards the whole result, not just forecastUrl.
						 Node currCondEl = rootElement.getElementsByTagName("currentconditions").item(0);
						 Node urlNode = WeatherXmlParser.getChildNode(currCondEl, "url");
						 String forecastUrl = WeatherXmlParser.getNodeText(urlNode);
						 weatherInfo.forecastUrl = forecastUrl;

						 // The timestamp is taken before caching, so a cached entry keeps the time
						 // of its fetch.
						 weatherInfo.lastUpdate = System.currentTimeMillis();
						 cache.put(cacheKey, weatherInfo);
					 }
				} catch (Exception e) {
					Log2.error("weather parse failed", e);
					weatherInfo = null;
				}
			}
		}

		return weatherInfo;
	}


	/**
	 * Returns null when the current conditions cannot be read, but tolerates a missing local
	 * block, leaving the name, id and offset unset.
	 */
	protected static WeatherInfo parseWeather(Element rootElement) {
		WeatherInfo weatherInfo = null;

		try {
			weatherInfo = new WeatherInfo();

			try {
				Node localEl = rootElement.getElementsByTagName("local").item(0);
				String location = WeatherXmlParser.getNodeText(WeatherXmlParser.getChildNode(localEl, "city"));
				weatherInfo.locationName = location;

				String locId = WeatherXmlParser.getNodeText(WeatherXmlParser.getChildNode(localEl, "cityId"));
				weatherInfo.id = locId;

				// hours to milliseconds, rounded to whole minutes
				float tzOffset = WeatherXmlParser.nodeToFloat(WeatherXmlParser.getChildNode(localEl, "timeZone"));
				// For example, 5.5 hours becomes 330 minutes and then 19,800,000 ms, and -3.75
				// hours becomes -225 minutes and then -13,500,000 ms.
				weatherInfo.tzOffset = Math.round(tzOffset * 60f) * 60000;
			} catch (Exception e) {
				// no location info
			}

			// From here on, any exception makes the whole method return null, unlike the optional
			// location block above.
			Node currCondEl = rootElement.getElementsByTagName("currentconditions").item(0);

			// condition
			String conditionRaw = WeatherXmlParser.getNodeText(WeatherXmlParser.getChildNode(currCondEl, "weathericon"));
			weatherInfo.conditionRaw = conditionRaw;
			weatherInfo.condition = toConditionCode(conditionRaw);

			String condition = WeatherXmlParser.getNodeText(WeatherXmlParser.getChildNode(currCondEl, "weathertext"));
			weatherInfo.conditionText = condition;

			// temperature
			Node temperatureNode = WeatherXmlParser.getChildNode(currCondEl, "temperature");
			weatherInfo.temp = WeatherXmlParser.nodeToFloat(temperatureNode);

			// feels temperature
			temperatureNode = WeatherXmlParser.getChildNode(currCondEl, "realfeel");
			weatherInfo.tempFeel = WeatherXmlParser.nodeToFloat(temperatureNode);
			weatherInfo.tempFeelTitle = "RealFeel\u2122";

		} catch (Exception e) {
			Log2.error("weather parse failed", e);
			weatherInfo = null;
		}

		return weatherInfo;
	}


	@Override
	public final WeatherForecastInfo[] getForecasts() {
		return null;
	}


	@Override
	public final LocationResult[] searchLocations(String query) {
		try {
			// UTF-8 is always supported, so the fallback of sending the raw query is only reached
			// in theory.
			query = URLEncoder.encode(query, "UTF-8");
		} catch (Exception e) {
			// ignore
		}
		String url = String.format(baseUrl + "city-find.asp?location=%s", query);
		String cacheKey = toQueryParam("findLoc", url);

		LocationResult[] locations = (LocationResult[]) cache.get(cacheKey);

		if (locations == null) {
			// No callback is passed, so a not-found location is treated like any other failure:
			// null is returned and nothing is cached.
			Element rootElement = fetchElement(url, null);
			if (rootElement == null) {
				return null;
			}

			try {
				ArrayList<LocationResult> locList = new ArrayList<>();
				Node citylistEl = rootElement.getElementsByTagName("citylist").item(0);
				NodeList children = citylistEl.getChildNodes();
				for(int i = 0, cnt = children.getLength(); i < cnt; i++) {
					Node node = children.item(i);
					// Skips whitespace text nodes and any other non-location children of citylist.
					if (!"location".equals(node.getNodeName())) {
						continue;
					}

					LocationResult location = new LocationResult();
					NamedNodeMap attrs = node.getAttributes();
					Node city = attrs.getNamedItem("city");
					location.city = WeatherXmlParser.getNodeText(city);

					Node country = attrs.getNamedItem("country");
					location.country = WeatherXmlParser.getNodeText(country);

					Node adminArea = attrs.getNamedItem("adminArea");
					location.adminArea = WeatherXmlParser.getNodeText(adminArea);

					Node locationKey = attrs.getNamedItem("location");
					location.locationCode = WeatherXmlParser.getNodeText(locationKey);

					Node cntNode = attrs.getNamedItem("cnt");
					location.count = WeatherXmlParser.nodeToInt(cntNode);

					locList.add(location);
				}

				// Ascending by the cnt attribute. Results with equal counts keep the order the
				// server sent them in.
				Collections.sort(locList, new LocationCountComparator(this));

				locations = locList.toArray(new LocationResult[locList.size()]);
				// An empty list is cached as well, so repeating a search with no hits does not
				// refetch.
				cache.put(cacheKey, locations);
			} catch(Exception e) {
				Log2.error("weather parse failed", e);
				locations = null;
			}

		}

		return locations;
	}


	@Override
	public final Location resolveLocation(LocationResult locationResult) {
		// Asks the weather endpoint by location code only to read the coordinates from its local
		// block.
		String url = String.format(baseUrl + "weather-data.asp?location=%1$s&metric=1&LangId=%2$s",
				locationResult.locationCode, getLanguageId());

		String cacheKey = toQueryParam("getLocByCode", url);

		Location location = (Location) cache.get(cacheKey);

		if (location == null) {
			Element rootElement = fetchElement(url, null);
			if (rootElement == null) {
				return null;
			}

			try {
				location = new Location((String) null);
				// Clears every field, so the cached Location carries only the latitude and
				// longitude set below.
				location.reset();

				Node localEl = rootElement.getElementsByTagName("local").item(0);
				float locLat = WeatherXmlParser.nodeToFloat(WeatherXmlParser.getChildNode(localEl, "lat"));
				float locLon = WeatherXmlParser.nodeToFloat(WeatherXmlParser.getChildNode(localEl, "lon"));

				location.setLatitude(locLat);
				location.setLongitude(locLon);

				cache.put(cacheKey, location);
			} catch(Exception e) {
				Log2.error("weather parse failed", e);
				location = null;
			}

		}

		return location;
	}


	@Override
	public final LocationResult lookupLocation(Location location) {
		// This uses the same URL as getCurrentWeather, but the different key prefix keeps the two
		// cache entries apart, so each method makes its own fetch.
		String url = buildWeatherUrl(location);
		String cacheKey = toQueryParam("getLocByCoord", url);

		LocationResult locRes = (LocationResult) cache.get(cacheKey);

		if (locRes == null) {
			Element rootElement = fetchElement(url, null);
			if (rootElement == null) {
				return null;
			}

			try {
				locRes = new LocationResult();

				Node localEl = rootElement.getElementsByTagName("local").item(0);

				Node cityNode = WeatherXmlParser.getChildNode(localEl, "city");
				locRes.city = WeatherXmlParser.getNodeText(cityNode);

				Node adminAreaNode = WeatherXmlParser.getChildNode(localEl, "adminArea");
				locRes.adminArea = WeatherXmlParser.getNodeText(adminAreaNode);

				Node countryNode = WeatherXmlParser.getChildNode(localEl, "country");
				locRes.country = WeatherXmlParser.getNodeText(countryNode);

				cache.put(cacheKey, locRes);
			} catch(Exception e) {
				Log2.error("weather parse failed", e);
				locRes = null;
			}
		}

		return locRes;
	}


	// maps the service's weather icon number to the app's condition flags; 0 when unknown or not a number
	protected static int toConditionCode(String conditionRaw) {
		int condition = 0;
		try {
			// Null or non-numeric text throws NumberFormatException, which leaves the result at 0.
			int code = Integer.parseInt(conditionRaw);
			// Several icon numbers share a result: 1, 2, 5 and 30 give 1, 24 and 31 give 4096, and
			// 33, 34 and 37 give 49152. 32 gives 0, as do unlisted numbers such as 9, 10, 27 and
			// 28.
			switch (code) {
			case 1:
			case 2:
			case 5:
			case 30: condition = 1;	break;
			case 3: condition = 3;	break;
			case 4: condition = 5;	break;
			case 6: condition = 9;	break;
			case 7: condition = 8;	break;
			case 8: condition = 24;	break;
			case 11: condition = 16;	break;
			case 12: condition = 34;	break;
			case 13: condition = 73;	break;
			case 14: condition = 67;	break;
			case 15: condition = 324;	break;
			case 16: condition = 329;	break;
			case 17: condition = 323;	break;
			case 18: condition = 68;	break;
			case 19: condition = 514;	break;
			case 20: condition = 521;	break;
			case 21: condition = 515;	break;
			case 22: condition = 2056;	break;
			case 23: condition = 2057;	break;
			case 24: condition = 4096;	break;
			case 25: condition = 5120;	break;
			case 26: condition = 546;	break;
			case 29: condition = 1092;	break;
			case 31: condition = 4096;	break;
			case 32: condition = 0;	break;
			case 33: condition = 49152;	break;
			case 34: condition = 49152;	break;
			case 35: condition = 49154;	break;
			case 36: condition = 49156;	break;
			case 37: condition = 49152;	break;
			case 38: condition = 16392;	break;
			case 39: condition = 49186;	break;
			case 40: condition = 16456;	break;
			case 41: condition = 49444;	break;
			case 42: condition = 49480;	break;
			case 43: condition = 49668;	break;
			case 44: condition = 50180;	break;
			default: condition = 0;	break;
			}

		} catch (Exception e) {
			// not a number
		}

		return condition;
	}


	@Override
	public final String getProviderCode() {
		// buildLocationKey upper-cases this code into the "AW" prefix of its keys.
		return "aw";
	}

	@Override
	public final String getProviderName() {
		return "AccuWeather\u00AE";
	}

	@Override
	public final int getSourceId() {
		return ProviderIds.ACCUWEATHER;
	}


	@Override
	public final Uri getLogoUri() {
		return null;
	}
}
