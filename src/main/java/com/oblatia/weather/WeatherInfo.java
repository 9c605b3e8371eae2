package com.oblatia.weather;

import java.io.Serializable;

import tiny.lib.misc.utils.StringUtils;

/**
 * Current weather at a location as a provider reported it, with the forecast days. -1000 in
 * tempMin or tempMax marks a temperature the reply did not give.
 */
public class WeatherInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String provider;
    public String locationHash;
    public String locationName;
    public String conditionText;
    public String conditionRaw;
    public String forecastUrl;
    public String id;
    public String tempFeelTitle;
    public float lat;
    public float lon;
    public float temp;
    public float tempFeel;
    public float tempMin = -1000;
    public float tempMax = -1000;
    public int condition;
    public int tzOffset;
    public long lastUpdate;
    public long forecastLastUpdate;
    public boolean notFound;
    public WeatherForecastInfo[] forecast;

    /**
     * Copies what this reading has and target lacks: texts, the forecast and min/max
     * temperatures.
     */
    public void mergeInto(WeatherInfo target) {
        if (StringUtils.isEmpty(target.locationName)) {
            target.locationName = locationName;
        }
        if (StringUtils.isEmpty(target.conditionText)) {
            target.conditionText = conditionText;
        }
        if (StringUtils.isEmpty(target.forecastUrl)) {
            target.forecastUrl = forecastUrl;
        }
        if (target.forecast == null && forecast != null) {
            target.forecast = forecast;
            target.forecastLastUpdate = forecastLastUpdate;
        }
        if (target.tempMin == -1000) {
            target.tempMin = tempMin;
        }
        if (target.tempMax == -1000) {
            target.tempMax = tempMax;
        }
    }

    @Override
    public String toString() {
        return "Weather(" + provider + " " + locationHash + " '" + locationName + "' " + conditionText
                + " (" + condition + ") t=" + temp + " feel=" + tempFeel + " min=" + tempMin + " max=" + tempMax
                + " at " + lastUpdate + (notFound ? " not found" : "") + ")";
    }
}
