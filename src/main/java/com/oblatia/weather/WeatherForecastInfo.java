package com.oblatia.weather;

import java.io.Serializable;

/**
 * One forecast day: its date (ms) and the lowest and highest temperature.
 */
public class WeatherForecastInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long date;
    public float tMin;
    public float tMax;
}
