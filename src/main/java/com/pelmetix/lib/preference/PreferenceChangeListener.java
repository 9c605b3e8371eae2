package com.pelmetix.lib.preference;

import android.preference.Preference;

/**
 * Change callback from a sub-preference or a picker
 */
public interface PreferenceChangeListener {
  /**
   * Called after the changed preference took its new value
   * @param displaying whether the change was made while its UI is shown
   */
  void onPreferenceChanged(Preference changed, boolean displaying);
}
