/*
 * Plain int constants, not an enum: 0 means no direction was read, and 1 to 8 run clockwise from
 * north in steps of 45 degrees.
 */
package com.oblatia.weather;

/**
 * Codes of the 8-point compass that WeatherXmlParser.parseWindDirection gives.
 */
public final class WindDirection {

    private WindDirection() {}

    public static final int UNKNOWN = 0;
    public static final int N = 1;
    public static final int NE = 2;
    public static final int E = 3;
    public static final int SE = 4;
    public static final int S = 5;
    public static final int SW = 6;
    public static final int W = 7;
    public static final int NW = 8;
}
