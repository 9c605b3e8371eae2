/*
 * Backs the search result list: each row is a recycled or newly inflated single-line text view,
 * and getResult gives the picked result back.
 */
package com.oblatia.preference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatia.weather.LocationResult;

import tiny.lib.misc.utils.StringUtils;

/**
 * Rows of a city search: "city, admin area, country".
 */
final class SearchResultsAdapter extends BaseAdapter {
    /**
     * The search task passes an empty array instead of null, so getCount and getView can index it
     * directly.
     */
    private final LocationResult[] results;

    SearchResultsAdapter(LocationResult[] results) {
        this.results = results;
    }

    LocationResult getResult(int position) {
        return results[position];
    }

    @Override
    public int getCount() {
        return results.length;
    }

    @Override
    public Object getItem(int position) {
        return results[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since a result carries no id of its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        LocationResult result = results[position];
        // A missing city starts the row empty, and the admin area and country are appended only
        // when non-empty. City "Paris", no admin area and country "France" show as "Paris,
        // France".
        StringBuilder sb = new StringBuilder(StringUtils.nullToEmpty(result.city));
        String[] parts = {result.adminArea, result.country};
        for (int i = 0; i < parts.length; i++) {
            if (StringUtils.isNotEmpty(parts[i])) {
                sb.append(", ").append(parts[i]);
            }
        }
        view.setText(sb);
        return view;
    }
}
