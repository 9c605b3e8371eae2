package com.pelmetix.lib.preference;

import android.view.View;

/**
 * Applies the slider's pending value on click if the change listener accepts it
 */
final class SliderClickListener implements View.OnClickListener {
  final InlineSliderPreference preference;

  SliderClickListener(final InlineSliderPreference pref) {
    this.preference = pref;
  }

  @Override
  public final void onClick(View v) {
    // Without a pending value a click does nothing; the value is applied only if the change
    // listener accepts it.
    if (preference.pendingValue != null) {
      if (preference.callChangeListener(preference.pendingValue)) {
        preference.applyValue(preference.pendingValue);
      }
    }
  }
}
