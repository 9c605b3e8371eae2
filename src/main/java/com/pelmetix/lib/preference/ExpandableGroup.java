package com.pelmetix.lib.preference;

import android.preference.Preference;

/**
 * An interface for implementing classes containing
 * {@link ExpandablePreference}s
 */
public interface ExpandableGroup {

  /* === Nested delegate methods === */
  /**
   * Adds a preference node
   */
  void addPreferenceInternal(final Preference preference);

  /**
   * Finds a preference by key
   */
  Preference findPreference(final CharSequence key);

  /**
   * Returns a preference at index
   */
  Preference getPreferenceAt(final int index);

  /**
   * Removes a preference
   * @return success
   */
  boolean removePreference(final Preference preference);

  /**
   * Refresches all preferences
   */
  void refreshAll();

  /**
   * Refreshes the implementing object
   */
  void notifyChanged();

  /**
   * @return The preference count
   */
  int getCount();


  /**
   * Called when the container should clear itself
   */
  void onClear();
}
