package com.oblatia.weather;

/**
 * Posted task that hands control to WeatherService.runScheduledUpdate.
 */
final class WeatherServiceTask implements Runnable {
    final WeatherService service;

    WeatherServiceTask(WeatherService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        WeatherService.runScheduledUpdate();
    }
}
