package com.pelmetix.lib.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference that holds a value but is never listed
 * in an {@link ExpandableGroup}
 */
public class HiddenPreference extends Preference {

  public HiddenPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
}
