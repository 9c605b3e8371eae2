package unnamed;

/**
 * The sun's altitude above the horizon at a place and time (low-precision solar position:
 * ecliptic longitude, declination and right ascension, then the local hour angle).
 */
public final class SunCalculator {

    private double latitude;
    /**
     * Degrees east.
     */
    private double longitude;

    /**
     * LocationInfo keeps longitudes positive west (see LocationInfo.toLocation).
     */
    public void setLocation(LocationInfo location) {
        latitude = location.latitude;
        longitude = -location.longitude;
    }

    /**
     * Altitude in degrees at the given time (ms since the epoch); negative below the horizon.
     */
    public double getSunAltitude(long epochMs) {
        // days since J2000.0 (2000-01-01 12:00 UT)
        final double d = epochMs / 86400000.0 + 2440587.5 - 2451545.0;
        final double meanLongitude = 280.460 + 0.9856474 * d;
        final double meanAnomaly = Math.toRadians(357.528 + 0.9856003 * d);
        final double eclipticLongitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(meanAnomaly)
                + 0.020 * Math.sin(2 * meanAnomaly));
        final double obliquity = Math.toRadians(23.439 - 0.0000004 * d);

        final double rightAscension = Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude),
                Math.cos(eclipticLongitude));
        final double declination = Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude));

        // sidereal time at Greenwich, in degrees, then the local hour angle
        final double siderealTime = 280.46061837 + 360.98564736629 * d;
        final double hourAngle = Math.toRadians(siderealTime + longitude) - rightAscension;

        final double lat = Math.toRadians(latitude);
        return Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle)));
    }
}
