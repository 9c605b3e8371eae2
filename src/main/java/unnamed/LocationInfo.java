/*
 * Holds one position with its time, a validity flag, an optional given name and a cached place
 * name tied to the coordinates it was resolved for. Longitude is kept with the opposite sign of
 * android.location.Location's: setFromLocation negates it coming in, and toLocation and
 * resolveName negate it back. The cached name counts as fresh only while both coordinates stay
 * within tolerance of where it was stored, so getFreshName, serialize and copyFrom drop it once
 * the position moves away. serialize and parse convert to and from one semicolon-separated line,
 * and resolveName fills the cached name from the platform Geocoder, falling back to GeocoderCache.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.StringUtils;

/**
 * Holds location
 */
public final class LocationInfo {
    public double latitude;
    public double longitude;
    public long time;
    public String name;
    public boolean valid = true;

    /**
     * Largest difference in degrees, per axis, for two coordinates to count as one place in
     * equals, freshness checks and setFromLocation; init and resetTolerance set it to 0.02.
     */
    public static double tolerance = 0.013333333656191826;
    public static void resetTolerance() {
        tolerance = 0.02f;
    }

    public static void init() {
        resetTolerance();
    }

    /**
     * Groups: latitude, longitude, one flag digit, time, cached name (lazily up to the next ';'),
     * then the rest of the line as name, which may itself hold ';'.
     */
    private static Pattern LINE_PATTERN = Pattern.compile("^([\\d.-]+);([\\d.-]+);(\\d);(\\d+);(.*?);(.*)");

    public LocationInfo() {
        reset();
    }

    public LocationInfo(LocationInfo rhs) {
        valid = rhs.valid;
        copyFrom(rhs);
    }

    public LocationInfo(String line) {
        reset();
        parse(line);
    }

    /**
     * -500 lies outside ±180, so isInRange and isLocationSet stay false until real coordinates
     * arrive.
     */
    private void reset() {
        valid = true;
        cachedNameValid = false;
        latitude = -500;
        longitude = -500;
    }

    public final void setFromLocation(Location l) {
        double prevLat = latitude;
        double prevLon = longitude;
        // Read before the coordinates change, since freshness compares the current coordinates
        // with those the name was cached at.
        boolean hadName = getFreshName() != null;
        latitude = l.getLatitude();
        longitude = -l.getLongitude();
        time = l.getTime();
        this.name = null;

        // clear old name (if any) when substantially moved away
        if (!hadName || !withinTolerance(latitude, prevLat) || !withinTolerance(longitude, prevLon)) {
            // With tolerance 0.02, a move of 0.01 degrees keeps a fresh name and one of 0.03 drops
            // it; with no fresh name beforehand the cache is always cleared.
            cachedName = null;
            cachedNameValid = false;
        }
    }

    public final void copyFrom(LocationInfo rhs) {
        latitude = rhs.latitude;
        longitude = rhs.longitude;
        name = rhs.name;
        time = rhs.time;

        // Only a name still fresh at rhs's coordinates is taken, re-anchored to the copied
        // coordinates; valid itself is not copied.
        if (rhs.getFreshName() != null) {
            cachedName = rhs.cachedName;
            cachedNameValid = rhs.cachedNameValid;
            cachedLatitude = latitude;
            cachedLongitude = longitude;
        } else {
            cachedName = null;
            cachedNameValid = false;
        }
    }

    public final void copyFromKeepingValid(LocationInfo rhs) {
        copyFrom(rhs);
        valid = rhs.valid;
    }

    /**
     * Parses location information from string serialization
     * @param line the contents to parse
     * @return true if the line matched and the data differs from what it was before
     */
    public final boolean parse(String line) {
        boolean retval = false;

        if (!StringUtils.isEmpty(line)) {
            Matcher matcher = LINE_PATTERN.matcher(line);
            if (matcher.find()) {
                LocationInfo old = new LocationInfo(this);
                try {
                    latitude = Double.parseDouble(matcher.group(1));
                    longitude = Double.parseDouble(matcher.group(2));
                    // Bit 0x01 is valid and 0x02 is cachedNameValid, so 3 sets both and 1 sets
                    // only valid; serialize writes the same bits.
                    int bits = Integer.parseInt(matcher.group(3));
                    valid = (bits & 0x01) != 0;
                    cachedNameValid = (bits & 0x02) != 0;
                    time = Long.parseLong(matcher.group(4));
                    cachedName = matcher.group(5).trim();
                    // A blank cached name becomes null and leaves the old cached coordinates; a
                    // non-blank one is anchored at the parsed coordinates.
                    if (StringUtils.isEmpty(cachedName)) {
                        cachedName = null;
                    } else {
                        cachedLatitude = latitude;
                        cachedLongitude = longitude;
                    }
                    name = matcher.group(6);
                } catch (Exception ex) {
                    // failed to parse
                }
                // A failed number parse leaves the fields set before it changed; the snapshot
                // comparison uses equals, so differences within tolerance and ten minutes report
                // no change.
                retval = !this.equals(old);
            }
        }

        return retval;
    }

    public final String serialize() {
        // Only a fresh cached name is written, with ';' turned into a space so parse finds the
        // field boundaries; a valid location with an invalid cached name writes flag digit 1.
        String cached = getFreshName();
        StringBuilder sb = new StringBuilder();
        sb.append(latitude).append(";").append(longitude).append(';')
          .append((valid ? 0x01 : 0) | (cachedNameValid ? 0x02 : 0)).append(';')
          .append(time).append(';')
          .append(StringUtils.nullToEmpty(cached).replace(';', ' ')).append(';')
          .append(StringUtils.nullToEmpty(name));
        return sb.toString();
    }

    public final boolean isInRange() {
        return latitude >= -180 && latitude <= 180 && longitude >= -180 && longitude <= 180;
    }

    public final boolean isLocationSet() {
        return isInRange();
    }

    /** The weather provider's code for the place is not kept: nothing reads it. */
    public final void setLocationKey(String key) {
    }

    @Override
    public final String toString() {
        return "Location(" + serialize() + ")";
    }

    private static boolean withinTolerance(double val1, double val2) {
        return Math.abs(val1 - val2) <= tolerance;
    }

    /**
     * Invalid locations compare only validity and coordinates; valid ones also need times within
     * ten minutes (600000 ms) and equal cached and given names, the cached name compared as
     * stored, fresh or not.
     */
    @Override
    public final boolean equals(Object rhsObj) {
        if (rhsObj == null) return false;
        if (rhsObj == this) return true;
        if (rhsObj instanceof LocationInfo) {
            LocationInfo rhs = (LocationInfo) rhsObj;
            boolean r = (rhs.valid == valid
                && withinTolerance(rhs.latitude, latitude)
                && withinTolerance(rhs.longitude, longitude));
            if (r && rhs.valid) {
                r = Math.abs(rhs.time - time) <= 10 * 60 * 1000;
                if (r) {
                    r = StringUtils.areEqual(cachedName, rhs.cachedName)
                            && StringUtils.areEqual(name, rhs.name);
                }
            }
            return r;
        }
        return super.equals(rhsObj);
    }

    // last resolved place name and the coordinates it was resolved for
    private String cachedName;
    private boolean cachedNameValid;
    private double cachedLatitude;
    private double cachedLongitude;

    public final Location toLocation() {
        Location l = new Location((String)null);
        l.reset();
        l.setLatitude(latitude);
        l.setLongitude(-longitude);
        return l;
    }

    public final String getFreshName() {
        return cachedName != null
                && withinTolerance(latitude, cachedLatitude)
                && withinTolerance(longitude, cachedLongitude)
                ? cachedName
                : null;
    }

    /**
     * Ignorable means null, starting with an ignored name longer than four characters, or made
     * only of digits such as "12345"; names of four characters or fewer never match.
     */
    private static boolean isIgnorable(List<String> ignored, String line) {
        if (line == null) {
            return true;
        }

        for (String name : ignored) {
            if (name != null && name.length() > 4 && line.startsWith(name)) {
                return true;
            }
        }

        if (line == null) {
            return false;
        }

        boolean possiblyZip = true;
        int len = line.length();
        if (len == 0) {
            possiblyZip = false;
        } else {
            for (int i = 0; i < len; i++) {
                if (!Character.isDigit(line.charAt(i))) {
                    possiblyZip = false;
                    break;
                }
            }
        }

        return possiblyZip;
    }

    /**
     * Attempts to guess what gives the best name for the address
     */
    private static void collectAddressTexts(Address address, List<AddressText> out) {
        String locality = address.getLocality();
        String subAdminArea = address.getSubAdminArea();
        String adminArea = address.getAdminArea();
        String countryName = address.getCountryName();
        String featureName = address.getFeatureName();

        // Without a locality, one is taken from the address lines: first forward from the start,
        // then backward from the country line.
        if (locality == null) {
            int lineCount = address.getMaxAddressLineIndex() + 1;

            List<String> ignored = new ArrayList<String>();
            ignored.add(featureName);
            ignored.add(countryName);
            ignored.add(adminArea);
            ignored.add(subAdminArea);
            ignored.add(address.getThoroughfare());

            // take the first address line that is not ignorable
            int addressLineIdx = 0;
            // Runs only with a feature name; with lines L0 beginning with that name (over four
            // characters) and L1 a plain place name, L1 becomes the locality.
            if (featureName != null && lineCount > 0) {
                while (addressLineIdx < lineCount && isIgnorable(ignored, address.getAddressLine(addressLineIdx))) {
                    addressLineIdx++;
                }

                if (addressLineIdx < lineCount) {
                    locality = address.getAddressLine(addressLineIdx);
                }
            }

            if (locality == null && countryName != null && lineCount > 0) {
                addressLineIdx = lineCount - 1; // reverse iteration back to country
                // Walks back to the line equal to the country name; if none matches the index ends
                // at -1, the decrement makes it -2 and nothing is taken.
                while (addressLineIdx >= 0 && !countryName.equals(address.getAddressLine(addressLineIdx))) {
                    --addressLineIdx;
                }

                addressLineIdx--; // peek previous
                if (addressLineIdx >= 0) { // iterate backward until first available name
                    while (addressLineIdx >= 0 && isIgnorable(ignored, address.getAddressLine(addressLineIdx))) {
                        addressLineIdx--;
                    }

                    if (addressLineIdx >= 0) {
                        locality = address.getAddressLine(addressLineIdx);
                    }
                }
            }
        }

        AddressText addrText = null;

        if (locality != null || subAdminArea != null) {
            addrText = new AddressText();
            addrText.locality = locality;
            addrText.subAdminArea = subAdminArea;
            out.add(addrText);
        }

        LogUtil.info("Geocoder: addr %s from %s", addrText, address);
    }

    public final String getDisplayName() {
        return resolveName(true);
    }


    /**
     * Attempts to resolve human readable name for the coordinates.
     * Tries to fetch name from Android geocoder; if none, tries to get name from locations cache
     * @param assumeSubadminAsLocality use the sub-admin area when no locality is found
     * @return best location match or null
     */
    public final String resolveName(boolean assumeSubadminAsLocality) {
        String resultLocality = null;
        String resultSubAdmin = null;
        List<AddressText> addrData = new ArrayList<>();

        // first, ask geocoder for best name
        cachedNameValid = false;
        // cachedNameValid was just cleared and becomes true only if a name is found below, so a
        // failed resolve leaves hasFreshName false.
        Geocoder gc = new Geocoder(App.getContext());
        try {
            List<Address> addrs = gc.getFromLocation(latitude, -longitude, 3);
            if (addrs != null) {
                for (Address address : addrs) {
                    collectAddressTexts(address, addrData);
                }
            }
        } catch (IOException ex) {
            LogUtil.debug("Geocoder failed", ex);
        }

        // Only the first collected address counts, even when it lacks a locality and a later one
        // has it.
        for (AddressText addrText : addrData) {
            if (addrText.locality != null) {
                resultLocality = addrText.locality;
            }
            if (addrText.subAdminArea != null) {
                resultSubAdmin = addrText.subAdminArea;
            }
            break; // use first
        }

        if (resultLocality == null) {
            // With assumeSubadminAsLocality, as getDisplayName passes, the sub-admin area stands
            // in for a missing locality.
            resultLocality = assumeSubadminAsLocality && resultSubAdmin != null ? resultSubAdmin : null;
        }

        // second, lookup by coords in internal database
        try {
            // A geocoder name is stored in GeocoderCache for this cell; without one the cache is
            // read instead, and any cache exception is logged and treated as no name.
            if (resultLocality == null) {
                resultLocality = GeocoderCache.getInstance().lookupName(latitude, longitude);
                if (resultLocality != null) {
                    LogUtil.debug("taken location name from GeocoderCache: %s", resultLocality);
                }
            } else {
                // store the name for later lookups
                GeocoderCache.getInstance().putLocation(latitude, longitude, resultLocality);
            }
        } catch (Exception ex) {
            LogUtil.warn("GeocoderCache op failed", ex);
        }

        // final result
        if (resultLocality != null) {
            // Anchored at the current coordinates so getFreshName returns it until the position
            // moves beyond tolerance.
            cachedName = resultLocality;
            cachedLatitude = latitude;
            cachedLongitude = longitude;
            cachedNameValid = true;
        } else {
            // On a miss, cachedName keeps its previous value, returned only while still fresh here.
            return getFreshName();
        }

        return cachedName;
    }

    public final boolean hasFreshName() {
        return cachedNameValid && StringUtils.isNotEmpty(getFreshName());
    }

    /**
     * The given name, else the fresh cached name; never looks anything up.
     */
    public final String getLocationName() {
        return StringUtils.isNotEmpty(name) ? name : getFreshName();
    }

    public final void updateLocationName(String name, boolean valid) {
        setCachedName(name, valid);
    }

    /**
     * Stores into the cached name, not the name field, marking it not valid when it differs from
     * the current cached name.
     */
    public final void setName(String name) {
        setCachedName(name, false);
    }

    /**
     * An empty or null name moves the cached coordinates to -360, over 180 degrees from any
     * in-range coordinate, so it is never fresh; the valid flag changes only when the name
     * differs.
     */
    public final void setCachedName(String name, boolean valid) {
        boolean eq = StringUtils.areEqual(name, cachedName);
        cachedName = name;
        if (StringUtils.isEmpty(name)) {
            cachedLatitude = cachedLongitude = -360;
        } else {
            cachedLatitude = latitude;
            cachedLongitude = longitude;
            if (!eq) {
                cachedNameValid = valid;
            }
        }
    }
}
