/*
 * Resolves the picked result on a background thread. On the UI thread it then stores the
 * coordinates and city name in the dialog's selected location and restores the dialog's controls.
 */
package com.oblatia.preference;

import android.location.Location;
import android.view.View;

import com.oblatia.weather.LocationResult;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.utils.BackgroundTask;

/**
 * Resolves a picked search result to coordinates and makes it the dialog's selected (manual)
 * location, named after the city.
 */
final class SelectLocationTask extends BackgroundTask {
    final LocationDialog dialog;
    final LocationResult result;

    SelectLocationTask(LocationDialog dialog, LocationResult result) {
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public void run() {
        // May return null; the selection is then left unchanged, but the controls are still
        // restored.
        final Location location = WeatherService.getProvider().resolveLocation(result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (location != null) {
                    dialog.selectedLocations.setFromLocation(location);
                    dialog.selectedLocations.setCachedName(result.city, true);
                    dialog.selectedLocations.valid = false;
                }
                dialog.progressBar.setVisibility(View.GONE);
                dialog.resultsList.setVisibility(View.VISIBLE);
                dialog.searchButton.setEnabled(true);
                // Runs after the controls are restored, whether or not a location was found.
                dialog.refreshResults();
            }
        });
    }
}
