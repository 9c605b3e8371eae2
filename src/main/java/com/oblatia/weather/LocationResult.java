package com.oblatia.weather;

import java.io.Serializable;

/**
 * A place found by a city search or a lookup by coordinates; locationCode names it to the
 * weather server.
 */
public class LocationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String city;
    public String country;
    public String adminArea;
    public String locationCode;
    public int count;
}
