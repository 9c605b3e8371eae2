package com.pelmetix.lib.preference;

import android.content.SharedPreferences;

/**
 * General purpose shared prefers applyer
 */
public interface SharedPrefsListener {
  /**
   * Applies onto the given {@link SharedPreferences}
   */
  void applySharedPreferences(SharedPreferences prefs);
}
