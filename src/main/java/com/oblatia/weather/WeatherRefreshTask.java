package com.oblatia.weather;

import android.os.SystemClock;

import com.oblatia.wallpapers.base.HbWallpaperService;
import com.oblatia.wallpapers.base.SettingsManager;

import tiny.lib.misc.utils.Events;
import tiny.lib.misc.utils.StringUtils;

import unnamed.LocationInfo;
import unnamed.Messages;
import unnamed.WeatherProvider;
import unnamed.Log2;

/**
 * Runs one refresh cycle. It decides whether to fetch, fetches and fills in the weather, then
 * reschedules or stops updates.
 */
final class WeatherRefreshTask implements Runnable {
    final WeatherService service;

    WeatherRefreshTask(WeatherService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        long delay;
        WeatherProvider provider = WeatherService.getProvider();
        // elapsedRealtime is monotonic, so changing the wall clock cannot stall or force an
        // update.
        long sinceLastUpdate = SystemClock.elapsedRealtime() - WeatherService.lastUpdateTime;
        int shouldUpdate = sinceLastUpdate > WeatherService.updateInterval ? 1 : 0;
        LocationInfo location = SettingsManager.getInstance().getCurrentSettings();
        // A changed location forces an update, but only once more than 1000 ms have passed since
        // the last attempt.
        if (!WeatherService.isSameLocation(location)) {
            if (sinceLastUpdate > 1000) {
                shouldUpdate = 1;
            }
        }

        // An out-of-range location or a missing network overrides every earlier reason to fetch.
        if (!location.isInRange()) {
            shouldUpdate = 0;
        }

        if (!WeatherService.networkAvailable) {
            shouldUpdate = 0;
        }

        int updated = 0;
        int attempted = 0;
        WeatherInfo info = null;
        // Paired with the finally block, so the flag is cleared even if the provider throws.
        WeatherService.setUpdating(true);
        try {
            delay = WeatherService.refreshDelay;
            if (shouldUpdate != 0) {
                attempted = 1;
                boolean useDeviceLocation = SettingsManager.getInstance().isFlagEnabled();
                // location.toLocation() is called again for each use below, not cached.
                info = provider.getCurrentWeather(location.toLocation());
                if (info != null) {
                    info.provider = provider.getProviderCode();
                    info.locationHash = provider.buildLocationKey(location.toLocation());
                    info.lat = ((float) location.toLocation().getLatitude());
                    info.lon = ((float) location.toLocation().getLongitude());
                }

                Log2.debug("curr weather=%s", info);
                // A result with lastUpdate <= 0 counts as a failure, the same as null.
                if (info != null && info.lastUpdate > 0) {
                    WeatherService.currentWeather = info;
                    String weatherLocationName = null;
                    boolean nameResolved;
                    // With the flag on, only a name from resolveName counts as resolved. Otherwise
                    // a fresh name is used and nameResolved stays false.
                    if (useDeviceLocation) {
                        weatherLocationName = location.resolveName(false);
                        if (weatherLocationName != null) {
                            nameResolved = true;
                        } else {
                            nameResolved = false;
                        }
                    } else {
                        weatherLocationName = location.getFreshName();
                        nameResolved = false;
                    }

                    // The location name is replaced only when a non-empty name was found, so an
                    // empty lookup keeps the provider's name.
                    if (StringUtils.isNotEmpty(weatherLocationName)) {
                        if (!StringUtils.isEqual(info.locationName, weatherLocationName)) {
                            Log2.info("changing location name from \'%s\' to \'%s\'", info.locationName, new Object[] {weatherLocationName});
                        }

                        info.locationName = weatherLocationName;
                    }

                    if (info.conditionText != null) {
                        info.conditionText = info.conditionText.replace("Wolken und sonne", "Wolken und Sonne");
                    }

                    if (info.forecast == null) {
                        WeatherForecastInfo[] forecasts = null;
                        if (WeatherService.currentWeather != null && StringUtils.isEqual(WeatherService.currentWeather.provider, info.provider)) {
                            if (!StringUtils.isEqual(WeatherService.currentWeather.locationHash, info.locationHash)) {
                            } else {
                                long forecastAge = System.currentTimeMillis() - WeatherService.currentWeather.forecastLastUpdate;
                                if (forecastAge > 0) {
                                    if (forecastAge < 9000000) {
                                        forecasts = WeatherService.currentWeather.forecast;
                                    }
                                }
                            }
                        }

                        if (forecasts == null) {
                            location.toLocation();
                            forecasts = provider.getForecasts();
                        }

                        info.forecast = forecasts;
                    } else {
                        // A forecast that arrives with the reading shares its timestamp.
                        info.forecastLastUpdate = info.lastUpdate;
                    }

                    // -1000 marks a missing temperature; take it from today's forecast
                    if (info.forecast != null && (Math.abs(Math.round(info.tempMin) - Math.round(info.tempMax)) < 0.9f
                            || info.tempMin == -1000 || info.tempMax == -1000)) {
                        long now = System.currentTimeMillis();
                        WeatherForecastInfo[] forecastInfoArray = info.forecast;
                        int length = forecastInfoArray.length;
                        int index = 0;
                        while (index < length) {
                            WeatherForecastInfo forecastInfo = forecastInfoArray[index];
                            // Takes the first forecast dated within 43,200,000 ms (12 hours) of
                            // now, either side. Example: a forecast 10 h ahead qualifies; one 13 h
                            // ahead does not.
                            if (Math.abs(now - forecastInfo.date) < 43200000) {
                                info.tempMin = forecastInfo.tMin;
                                info.tempMax = forecastInfo.tMax;
                                break;
                            }

                            ++index;
                        }
                    }

                    // Any -1000 left after the forecast lookup becomes 0, so the marker is never
                    // saved.
                    if (info.tempMin == -1000) {
                        info.tempMin = 0;
                    }

                    if (info.tempMax == -1000) {
                        info.tempMax = 0;
                    }

                    WeatherService.onWeatherReceived();
                    WeatherService.saveWeather(info);
                    // The name is written back to settings only when the flag is on and the name
                    // is non-empty.
                    if (useDeviceLocation) {
                        if (StringUtils.isNotEmpty(info.locationName)) {
                            SettingsManager.getInstance().getStoredSettings().updateLocationName(info.locationName, nameResolved);
                            SettingsManager.getInstance().getPrefStore().save();
                        }
                    }

                    HbWallpaperService.notifyWallpapers(-1, false);
                    updated = 1;
                } else {
                    // A failed fetch with the network up retries after 300,000 ms (5 minutes)
                    // instead of refreshDelay.
                    if (WeatherService.networkAvailable) {
                        delay = 300000;
                    }

                    if (tiny.lib.misc.app.AppState.isVisible()) {
                        com.pelmetix.lib.utils.Toasts.show(info != null && info.notFound ? Messages.locationNotFound : Messages.updateFailed);
                    }
                }
            } else {
                // When nothing is fetched, the task waits 1.5 s before rescheduling.
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
            }

            // With no listeners left, updates stop instead of being rescheduled.
            if (WeatherService.listeners.isEmpty()) {
                WeatherService.stopUpdates();
            } else {
                boolean notFound = info != null && info.notFound;
                WeatherService.scheduleNextUpdate(delay, notFound);
            }

            // Every attempt moves lastUpdateTime, failed ones included, so a failure also waits
            // out updateInterval unless the location changes.
            if (attempted != 0) {
                WeatherService.lastUpdateTime = SystemClock.elapsedRealtime();
            }

            // The event and callback fire only after a successful update.
            if (updated != 0) {
                Events.send("weather.updated");
                tiny.lib.misc.AppContext.post(this.service.updateCallback);
            }
        } finally {
            WeatherService.setUpdating(false);
        }
    }
}
