/*
 * Preference row for the weather forecast: binding shows a summary naming the current provider
 * along with its icon, and a click opens a forecast page in a browser. The page is the current
 * weather info's forecast URL when that info came from the current provider, and otherwise the
 * provider's logo URI.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.weather.WeatherInfo;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.utils.StringUtils;

import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.ViewIds;
import unnamed.WeatherProvider;

public class WeatherForecastPreference extends Preference {
    public WeatherForecastPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(LayoutIds.weatherForecastWidget);
        setTitle(StringIds.weatherForecastTitle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        WeatherProvider provider = WeatherService.getProvider();
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setText(getContext().getString(StringIds.forecastSummary, provider.getProviderName()));
        // Forced visible because the base binding hides the summary view when the preference's own
        // summary is empty.
        summary.setVisibility(View.VISIBLE);
        ImageView icon = (ImageView) view.findViewById(ViewIds.forecastIcon);
        // The forecast icon may be absent from the bound view; it is set only when found.
        if (icon != null) {
            icon.setImageResource(provider.getSourceId());
        }
    }

    @Override
    protected void onClick() {
        WeatherProvider provider = WeatherService.getProvider();
        WeatherInfo info = WeatherService.getCurrentInfo();
        Uri uri = null;
        // Info from a different provider is ignored, so its forecast URL is not opened for the
        // current provider.
        if (info != null && StringUtils.equal(info.provider, provider.getProviderCode())) {
            String forecastUrl = info.forecastUrl;
            if (StringUtils.hasText(forecastUrl)) {
                uri = Uri.parse(forecastUrl);
            }
        }
        if (uri == null) {
            uri = provider.getLogoUri();
        }
        // With neither a forecast URL nor a logo URI the click does nothing.
        if (uri != null) {
            Intent browser = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(browser);
        }
    }
}
