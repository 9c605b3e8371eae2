/*
 * Enum preference for choosing the weather provider. Its summary adds the last update time when
 * the current weather info comes from the selected provider. Persisting a new choice may first
 * clear an unset location key, and it always broadcasts LocationPreference.CHANGED_ACTION.
 */
package com.oblatia.preference;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.pelmetix.widgets.preference.EnumActionPreference;
import com.oblatia.wallpapers.base.SettingsManager;
import com.oblatia.weather.WeatherInfo;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.utils.BroadcastUtils;
import tiny.lib.misc.utils.StringUtils;

import unnamed.StringIds;
import unnamed.WeatherProvider;

public class WeatherProviderPreference extends EnumActionPreference {
    public WeatherProviderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final String formatSummary(String value, String entry) {
        WeatherInfo info = WeatherService.getCurrentInfo();
        WeatherProvider provider = WeatherService.getProvider();
        String updateTime = null;
        // Info from another provider, or no info at all, leaves the summary as the base text;
        // otherwise the lastUpdated string holding the update time is appended after a comma.
        if (info != null && StringUtils.equal(info.provider, provider.getProviderCode())) {
            updateTime = DateUtils.formatDateTime(getContext(), info.lastUpdate, DateUtils.FORMAT_SHOW_TIME);
            updateTime = getContext().getString(StringIds.lastUpdated, updateTime);
        }
        String summary = super.formatSummary(value, entry);
        return updateTime == null ? summary : (summary + ", " + updateTime);
    }

    @Override
    protected boolean persistInt(int i) {
        // When the flag is on and no location is set, the stored location key is cleared and
        // committed before the provider value is saved.
        if (SettingsManager.getInstance().isFlagEnabled() && !SettingsManager.getInstance().getStoredSettings().isLocationSet()) {
            SettingsManager.getInstance().getStoredSettings().setLocationKey(null);
            SettingsManager.getInstance().getPrefStore().commit();
        }
        boolean result = super.persistInt(i);
        // Sent whether or not the base persistInt succeeded.
        BroadcastUtils.send(LocationPreference.CHANGED_ACTION);
        return result;
    }
}
