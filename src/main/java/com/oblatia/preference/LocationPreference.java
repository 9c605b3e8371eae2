/*
 * Preference holding a serialized LocationInfo and editing it through LocationDialog. A click
 * saves a copy of the value, creates a dialog if none is held and shows it; onLocationSelected
 * then persists the dialog's selection, broadcasts CHANGED_ACTION and refreshes, or rolls the
 * value back to the saved copy when nothing changed or the change listener refused. The summary
 * row shows formatSummary's text, and a background LocationLoader is run against the summary view.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetix.lib.preference.PreferenceTraversal;
import com.pelmetix.lib.preference.SharedPrefsListener;
import com.oblatia.wallpapers.base.SettingsManager;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.BroadcastUtils;
import tiny.lib.misc.utils.ChangeCallback;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.misc.utils.TaskRunner;

import unnamed.LayoutIds;
import unnamed.LocationCallback;
import unnamed.LocationInfo;
import unnamed.ProviderIds;
import unnamed.StringIds;
import unnamed.ViewIds;

public class LocationPreference extends Preference implements SharedPrefsListener, LocationSelectionCallback {
    /**
     * Evaluates to "com.oblatia.preference.LocationPreference.changed".
     */
    public static final String CHANGED_ACTION = LocationPreference.class.getName() + ".changed";
    private LocationDialog dialog;
    /**
     * Current value; parsed from the persisted string and written back with value.serialize().
     */
    final LocationInfo value = new LocationInfo();
    /**
     * Copy taken on click so that a cancelled or refused edit can be undone.
     */
    private final LocationInfo originalValue = new LocationInfo();
    private TextView summaryView;
    private ImageView iconView;
    private LocationCallback locationChangeListener = new PreferenceLocationCallback(this);
    private ChangeCallback changeReceiver = new PreferenceChangeCallback(this);
    private LocationLoader loader;

    public LocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(LayoutIds.locationPreferenceWidget);
        SettingsManager.getInstance().addListener(locationChangeListener);
    }

    @Override
    public void applySharedPreferences(SharedPreferences sharedPreferences) {
        // Only a non-null stored string replaces the current value; a missing key leaves it as it
        // is.
        if (shouldPersist()) {
            String persistedString = sharedPreferences.getString(getKey(), null);
            if (persistedString != null) {
                value.parse(persistedString);
                notifyChanged();
            }
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the stored string is read with the default as fallback; otherwise only
        // the XML default is parsed.
        if (restoreValue) {
            value.parse(getPersistedString((String) defaultValue));
        } else {
            value.parse((String) defaultValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is read as a string, which is what onSetInitialValue parses.
        return a.getString(index);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = (TextView) view.findViewById(ViewIds.summary);
        iconView = (ImageView) view.findViewById(ViewIds.icon);
        summaryView.setSelected(true);
        summaryView.setText(formatSummary(value));
        // The location icon shows only for a valid value; resource 0 clears the image.
        iconView.setImageResource(value.valid ? ProviderIds.locationIcon : 0);
        // A rebind with a new summary view gets a loader for that view.
        if (loader == null || loader.view != summaryView) {
            loader = new LocationLoader(value, summaryView);
        }
        TaskRunner.execute(loader);
    }

    static CharSequence formatSummary(LocationInfo info) {
        // A valid value shows the stored settings' location name rather than its own, an invalid
        // one its fresh name; an empty result is replaced by the unknown-location string drawn in
        // a fixed color.
        CharSequence name;
        if (info.valid) {
            name = SettingsManager.getInstance().getStoredSettings().getLocationName();
        } else {
            name = info.getFreshName();
        }
        if (StringUtils.isEmpty(name)) {
            SpannableString placeholder = new SpannableString(AppContext.getString(StringIds.unknownLocation));
            placeholder.setSpan(new ForegroundColorSpan(-3145728), 0, placeholder.length(), 0);
            name = placeholder;
        }
        return name;
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        // Registers the change callback for CHANGED_ACTION broadcasts, the action this class sends
        // after persisting.
        BroadcastUtils.register(changeReceiver, CHANGED_ACTION);
    }

    @Override
    protected void onClick() {
        // Listening is turned on for the time the dialog is open and turned off again in
        // onLocationSelected.
        PreferenceTraversal.of(getPreferenceManager()).setListening(this, true);
        originalValue.copyFromKeepingValid(value);
        // The dialog is reused until onLocationSelected clears it, so the click after a finished
        // edit builds a new one.
        if (dialog == null) {
            dialog = new LocationDialog(PreferenceTraversal.getContext(this), this);
            dialog.setResultListener(this);
        }
        dialog.showWithLocations(value);
    }

    @Override
    public final void onLocationSelected(LocationDialog dialog, boolean modified) {
        // reset stays true unless a modification is accepted by the change listener, and then the
        // value keeps the dialog's selection.
        boolean reset = true;
        // Dropping the dialog makes the next click build a fresh one.
        this.dialog = null;
        if (modified) {
            value.copyFromKeepingValid(dialog.getSelectedLocations());
            if (callChangeListener(value)) {
                if (shouldPersist()) {
                    // The broadcast is sent only together with persisting, while notifyChanged
                    // runs for any accepted change.
                    persistString(value.serialize());
                    BroadcastUtils.send(CHANGED_ACTION, this);
                }
                notifyChanged();
                reset = false;
            }
        }
        if (reset) {
            value.copyFromKeepingValid(originalValue);
        }
        PreferenceTraversal.of(getPreferenceManager()).setListening(this, false);
    }
}
