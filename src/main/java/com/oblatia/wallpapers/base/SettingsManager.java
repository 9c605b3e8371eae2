/*
 * Process-wide singleton that keeps the LOCATION preference parsed into a LocationInfo and fans
 * updates from a LocationTracker out to registered listeners. The static block passes
 * SharedPrefSettingsStore to LibUtils.registerImplementation for LocationTracker ahead of
 * LocationTracker.getInstance in the constructor. Listeners are the keys of a WeakHashMap used as
 * a weak set. storeListener is attached to the tracker with the first listener and detached when
 * the set empties.
 */
package com.oblatia.wallpapers.base;

import android.content.SharedPreferences;

import java.util.Set;
import java.util.WeakHashMap;

import tiny.lib.misc.LibUtils;
import tiny.lib.misc.utils.AppPreferences;
import unnamed.LocationCallback;
import unnamed.LocationInfo;
import unnamed.LocationTracker;
import unnamed.PrefKeys;

public class SettingsManager implements SharedPreferences.OnSharedPreferenceChangeListener {

	static {
		LibUtils.registerImplementation(LocationTracker.class, SharedPrefSettingsStore.class);
		LocationInfo.init();
	}

	private static SettingsManager instance;
	private boolean initialized;
	final WeakHashMap listeners = new WeakHashMap();

	private LocationCallback storeListener = new LocationCallback() {
		@Override
		public final void onLocation(LocationInfo location) {
			Object[] snapshot;
			// Taken under the lock that addListener and removeListener hold, and walked after, so
			// listeners may be added or removed meanwhile.
			synchronized (SettingsManager.this) {
				Set set = listeners.keySet();
				snapshot = set.toArray(new Object[set.size()]);
			}
			for (Object candidate : snapshot) {
				// Only keys that are LocationCallbacks are called, and an exception from one does
				// not stop the rest.
				if (candidate instanceof LocationCallback) {
					try {
						((LocationCallback) candidate).onLocation(location);
					} catch (Exception exc) {
						// ok
					}
				}
			}
		}
	};

	private final String prefKey = LibUtils.keyName(PrefKeys.LOCATION);
	private final AppPreferences prefs = App.getUtilsService().getPreferences();
	/**
	 * Parsed once here, then updated in place by onSharedPreferenceChanged.
	 */
	private final LocationInfo currentSettings =
			new LocationInfo(prefs.getString(PrefKeys.LOCATION, PrefKeys.LOCATION_DEFAULT));
	private final LocationTracker prefStore;

	private SettingsManager() {
		prefs.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		prefStore = LocationTracker.getInstance();
		prefStore.requestFix(false);
	}

	public static SettingsManager getInstance() {
		if (instance == null) {
			synchronized (SettingsManager.class) {
				if (instance == null) {
					instance = new SettingsManager();
				}
			}
		}
		return instance;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (prefKey.equals(key)) {
			// A removed preference is parsed as the empty string.
			currentSettings.parse(sharedPreferences.getString(prefKey, ""));
		}
	}

	public final LocationInfo getStoredSettings() {
		return prefStore.getLastLocation();
	}

	public final LocationTracker getPrefStore() {
		return prefStore;
	}

	public final LocationInfo getCurrentSettings() {
		// A valid parsed preference returns the tracker's last location instead; otherwise the
		// parsed preference itself is returned.
		if (currentSettings.valid) {
			return prefStore.getLastLocation();
		}
		return currentSettings;
	}

	public final boolean isFlagEnabled() {
		return currentSettings.valid;
	}

	public final synchronized void addListener(Object listener) {
		// Null and duplicate listeners are ignored. The first one attaches storeListener, and each
		// later one calls updateRegistration.
		if (!listeners.containsKey(listener) && listener != null) {
			listeners.put(listener, null);
			if (!initialized) {
				prefStore.addListener(storeListener);
				initialized = true;
			} else {
				prefStore.updateRegistration();
			}
		}
	}

	public final synchronized void removeListener(Object listener) {
		listeners.remove(listener);
		// Runs even when the listener was absent, and detaches storeListener only if it was
		// attached.
		if (listeners.isEmpty()) {
			if (initialized) {
				prefStore.removeListener(storeListener);
				initialized = false;
			}
		} else {
			prefStore.updateRegistration();
		}
	}
}
