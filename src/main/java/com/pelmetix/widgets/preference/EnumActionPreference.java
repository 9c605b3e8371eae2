package com.pelmetix.widgets.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.IntListPreference;

/**
 * An int "enum" list preference whose summary comes from {@link #formatSummary}
 */
public class EnumActionPreference extends IntListPreference {

  public EnumActionPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public CharSequence getSummary() {
    final CharSequence entry = getEntry();
    return formatSummary(String.valueOf(getValue()), entry == null ? null : entry.toString());
  }

  /**
   * @param value the stored int as text
   * @param entry its name, or null
   * @return the summary: android:summary with the entry filled in, or the entry
   */
  protected String formatSummary(final String value, final String entry) {
    final CharSequence summary = super.getSummary();
    return summary == null ? null : summary.toString();
  }
}
