/*
 * Settings screen for the sphere wallpaper, built from an injected preference XML.
 * setupPreferences makes this activity the change listener of every preference in the tree. It
 * also disables the sensor option on devices with neither a gyroscope nor a rotation-vector sensor
 * and syncs the slideshow-dependent rows. Each change marks the settings as changed and calls
 * applyChanges, asking for a restart when an image preference changed, then refreshes the preview.
 */
package com.oblatia.wallpapers.fx.sphere.ui;

import android.hardware.Sensor;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.pelmetix.lib.preference.ExpandablePreferenceCategory;
import com.pelmetix.lib.preference.ImagePreference;
import com.pelmetix.lib.preference.InlineSliderPreference;
import com.pelmetix.lib.preference.PreferenceTraversal;
import com.oblatia.preference.PremiumCheckboxPreference;
import com.oblatia.wallpapers.base.SensorController;
import com.oblatia.wallpapers.base.WallpaperRenderer;
import com.oblatia.wallpapers.base.WallpaperSettingActivity;
import com.oblatia.wallpapers.fx.sphere.app.SphereRenderer;
import com.oblatia.wallpapers.fx.sphere.prefs.ImageSelectorPreference;

import java.util.Collections;
import java.util.HashSet;

import unnamed.ContentLayout;
import unnamed.InjectPreference;
import unnamed.PreferencesResource;
import unnamed.Strings;

@ContentLayout(value = "R.layout.settings_activity")
@PreferencesResource(xml = "R.xml.main_prefs", name = "fx.sphere")
public abstract class SettingsActivity extends WallpaperSettingActivity
{
	/**
	 * These four fields are package-visible, unlike the rest, because PreferenceUpdater reads them
	 * directly.
	 */
	@InjectPreference(value = "R.string.cfg_cat_bg")
	ExpandablePreferenceCategory prefCatBg;

	@InjectPreference(value = "R.string.cfg_texBg")
	ImageSelectorPreference prefBgTex;

	@InjectPreference(value = "R.string.cfg_texBg_slideshow_interval")
	Preference prefSlideshowInterval;

	@InjectPreference(value = "R.string.cfg_next_image_gesture")
	Preference prefNextImageGesture;

	@InjectPreference(value = "R.string.cfg_v_scroll_180")
	private CheckBoxPreference prefVScroll180;

	@InjectPreference(value = "R.string.cfg_h_scroll_360")
	private CheckBoxPreference prefHScroll360;

	@InjectPreference(value = "R.string.cfg_h_scroll_hsp")
	private CheckBoxPreference prefHScrollHSP;

	@InjectPreference(value = "R.string.cfg_v_scroll_sensitivity")
	private InlineSliderPreference prefVScrollSensitivity;

	@InjectPreference(value = "R.string.cfg_sensors")
	private PremiumCheckboxPreference prefSensors;

	private HashSet dependentPrefs = new HashSet();

	/**
	 * A single instance, so the same Runnable can be run directly during setup and posted on later
	 * changes.
	 */
	private Runnable dependencyUpdater = new PreferenceUpdater(this);

	@Override
	protected final WallpaperRenderer createRenderer() {
		return new SphereRenderer(true, true);
	}

	@Override
	protected final void setupPreferences() {
		super.setupPreferences();

		// Every preference in the tree gets this listener, so onPreferenceChange sees each change.
		for (Preference pref : PreferenceTraversal.traverse(this)) {
			pref.setOnPreferenceChangeListener(this);
		}

		dependentPrefs.clear();
		Collections.addAll(dependentPrefs, prefBatterySaving);

		// The option stays enabled if either sensor type exists; it is disabled only when both are
		// missing.
		if (!SensorController.isSensorAvailable(Sensor.TYPE_GYROSCOPE) && !SensorController.isSensorAvailable(Sensor.TYPE_ROTATION_VECTOR)) {
			prefSensors.setEnabled(false);
			prefSensors.setSummary(Strings.sensorsUnavailable);
		}

		// Runs synchronously so the dependent rows match the stored mode before the list is first
		// shown.
		dependencyUpdater.run();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		changeTracker.markChanged();

		if (preference == prefBgTex) {
			// Posted rather than run, because this listener fires before the preference takes its
			// new value; the check then reads the value after this method returns true.
			handler.post(dependencyUpdater);
		}

		// For example, choosing a new background in prefBgTex, an ImageSelectorPreference, gives
		// true, while toggling prefVScroll180 gives false.
		boolean shouldRestart = preference instanceof ImagePreference || preference instanceof ImageSelectorPreference;
		applyChanges(shouldRestart);
		updatePreview(null);
		// Returning true lets the preference store the new value.
		return true;
	}

	@Override
	protected final String getBannerAdUnitId() {
		return "YOUR_BANNER_AD_UNIT_ID";
	}

	@Override
	protected final String getInterstitialAdUnitId() {
		return "YOUR_INTERSTITIAL_AD_UNIT_ID";
	}


}
