/*
 * Orders LocationResult objects by ascending count, the value searchLocations reads from each cnt
 * attribute. Equal counts compare as 0, so the stable Collections.sort keeps them in document
 * order.
 */
package unnamed;

import com.oblatia.weather.LocationResult;

import java.util.Comparator;

/**
 * Sorts locations by the location.cnt attribute, ascending.
 */
final class LocationCountComparator implements Comparator {

	final AccuWeatherProvider owner;

	LocationCountComparator(AccuWeatherProvider provider) {
		this.owner = provider;
	}


	@Override
	public final int compare(Object o1, Object o2) {
		LocationResult l1 = (LocationResult) o1;
		LocationResult l2 = (LocationResult) o2;
		return l1.count - l2.count;
	}


}
