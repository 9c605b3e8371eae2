package stubs;

import android.location.Address;
import android.location.Geocoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the platform's reverse geocoder behind android.location.Geocoder (a Robolectric
 * shadow named in robolectric.properties): the address of the place in stubs/weather-places.txt
 * nearest to the coordinates (within 300 km), else no address.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    private static WeatherServer places;

    @Implementation
    protected static boolean isPresent() {
        // Fixed true, while the platform reports whether a geocoder backend is present.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("coordinates " + latitude + ", " + longitude);
        }
        synchronized (GeocoderStandIn.class) {
            if (places == null) {
                places = new WeatherServer(new File("stubs/weather-places.txt"));
            }
        }
        List<Address> list = new ArrayList<>();
        String[] p = places.nearest(latitude, longitude);
        // At most one address, where the platform may return up to maxResults.
        if (p != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(p[0]);
            address.setAdminArea(p[1]);
            address.setCountryName(p[2]);
            address.setLatitude(Double.parseDouble(p[4]));
            address.setLongitude(Double.parseDouble(p[5]));
            list.add(address);
        }
        return list;
    }
}
