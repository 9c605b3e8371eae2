package com.oblatia.weather;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the providers' replies, keyed by request ("getW=<url>" and the like).
 * An entry is dropped 15 minutes after it was put.
 */
public final class WeatherCache {

    private static final long MAX_AGE = 15 * 60 * 1000L;
    private static final WeatherCache instance = new WeatherCache();

    private final Map<String, Object[]> entries = new HashMap<>();

    private WeatherCache() {}

    public static WeatherCache getInstance() {
        return instance;
    }

    /** The value put under key, or null when there is none or it has expired. */
    public synchronized Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (SystemClock.elapsedRealtime() - ((Long) entry[0]).longValue() > MAX_AGE) {
            entries.remove(key);
            return null;
        }
        return entry[1];
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, new Object[] {Long.valueOf(SystemClock.elapsedRealtime()), value});
    }
}
