package com.oblatia.weather;


import com.oblatia.wallpapers.utils.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import tiny.lib.misc.App;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.misc.utils.ThreadUtils;

import unnamed.LocationInfo;
import unnamed.Log2;
import unnamed.WeatherProvider;

/**
 * Keeps the weather current while it has listeners: holds the provider (AppConfig's config
 * class), posts WeatherServiceTask every refreshDelay, runs WeatherRefreshTask on a worker thread
 * and keeps the last reading, saved in the file "weather.dat".
 */
public final class WeatherService {

    private static final String FILE_NAME = "weather.dat";

    /** elapsedRealtime of the last fetch attempt. */
    static volatile long lastUpdateTime;
    /** How old a reading may get before it is fetched again. */
    static long updateInterval = 60 * 60 * 1000L;
    /** How often the refresh task checks the interval and the location. */
    static long refreshDelay = 60 * 1000L;
    static volatile boolean networkAvailable;
    static volatile WeatherInfo currentWeather;
    /** Runnables run on the main thread after each successful update. */
    static final Collection listeners = new CopyOnWriteArrayList();

    private static WeatherProvider provider;
    private static WeatherService instance;
    private static volatile boolean updating;
    private static boolean restored;

    final Runnable updateCallback = new Runnable() {
        @Override
        public void run() {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((Runnable) it.next()).run();
            }
        }
    };
    private final Runnable serviceTask = new WeatherServiceTask(this);
    private final Runnable refreshTask = new WeatherRefreshTask(this);

    private WeatherService() {}

    public static synchronized WeatherProvider getProvider() {
        if (provider == null) {
            try {
                provider = (WeatherProvider) AppConfig.getConfigClass().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("weather provider", e);
            }
        }
        return provider;
    }

    /** The component registered for cls (for example a WeatherLookupService), or null. */
    public static Object getProvider(Class cls) {
        return AppContext.getComponent(cls);
    }

    /** The last reading, restored from its file on first use; null when there is none. */
    public static WeatherInfo getCurrentInfo() {
        synchronized (WeatherService.class) {
            if (!restored) {
                restored = true;
                if (currentWeather == null) {
                    currentWeather = loadWeather();
                }
            }
        }
        return currentWeather;
    }

    /** Starts the updates with the first listener. */
    public static void addListener(Runnable listener) {
        synchronized (WeatherService.class) {
            if (instance == null) {
                instance = new WeatherService();
            }
        }
        getCurrentInfo();
        boolean first = listeners.isEmpty();
        listeners.add(listener);
        if (first) {
            scheduleNextUpdate(0, false);
        }
    }

    /** Stops the updates with the last listener. */
    public static void removeListener(Runnable listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stopUpdates();
        }
    }

    /** Whether the last reading was taken at this location. */
    static boolean isSameLocation(LocationInfo location) {
        WeatherInfo info = currentWeather;
        return info != null && StringUtils.areEqual(info.locationHash, getProvider().buildLocationKey(location.toLocation()));
    }

    static void setUpdating(boolean value) {
        updating = value;
    }

    /** A reply arrived, so the network is up. */
    static void onWeatherReceived() {
        networkAvailable = true;
    }

    static void saveWeather(WeatherInfo info) {
        File file = AppContext.getContext().getFileStreamPath(FILE_NAME);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(info);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log2.warn("weather save failed", e);
        }
    }

    private static WeatherInfo loadWeather() {
        File file = AppContext.getContext().getFileStreamPath(FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return (WeatherInfo) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log2.warn("weather load failed", e);
            return null;
        }
    }

    static void stopUpdates() {
        if (instance != null) {
            App.getHandler().removeCallbacks(instance.serviceTask);
        }
    }

    /** Posts the next check; after a not-found reply it waits the whole update interval. */
    static void scheduleNextUpdate(long delayMs, boolean notFound) {
        if (instance != null) {
            App.getHandler().removeCallbacks(instance.serviceTask);
            App.getHandler().postDelayed(instance.serviceTask, notFound ? Math.max(delayMs, updateInterval) : delayMs);
        }
    }

    /** Runs the refresh task on a worker thread unless one is running. */
    static void runScheduledUpdate() {
        if (instance != null && !updating) {
            updating = true;
            networkAvailable = NetworkConnectivityDetector.isOnline(AppContext.getContext());
            ThreadUtils.execute(instance.refreshTask);
        }
    }
}
