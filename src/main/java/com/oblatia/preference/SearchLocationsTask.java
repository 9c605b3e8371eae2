/*
 * Runs a place search on a background thread, then posts the results to the UI thread. There it
 * replaces the dialog's search adapter and sets the list, empty view, progress bar and search
 * button, all fields the dialog owns.
 */
package com.oblatia.preference;

import android.view.View;

import com.oblatia.weather.LocationResult;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.utils.BackgroundTask;

/**
 * Searches the weather provider for places by name, then lists them in the dialog (or shows
 * its empty view).
 */
final class SearchLocationsTask extends BackgroundTask {
    final LocationDialog dialog;
    final String query;

    SearchLocationsTask(LocationDialog dialog, String query) {
        this.dialog = dialog;
        this.query = query;
    }

    @Override
    public void run() {
        // The provider call runs off the UI thread; a null result counts as no match.
        final LocationResult[] results = WeatherService.getProvider().searchLocations(query);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean found = results != null && results.length > 0;
                // A null result still gets an empty adapter, so the list never keeps the rows of
                // an earlier search.
                dialog.searchAdapter = new SearchResultsAdapter(results != null ? results : new LocationResult[0]);
                dialog.resultsList.setAdapter(dialog.searchAdapter);
                dialog.resultsList.setVisibility(found ? View.VISIBLE : View.GONE);
                dialog.emptyView.setVisibility(found ? View.GONE : View.VISIBLE);
                dialog.progressBar.setVisibility(View.GONE);
                dialog.searchButton.setEnabled(true);
            }
        });
    }
}
