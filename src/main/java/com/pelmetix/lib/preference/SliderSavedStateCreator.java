/*
 * Parcelable creator that rebuilds InlineSliderPreference.SavedState from a Parcel and allocates
 * arrays of that type when a Parcel reads an array.
 */
package com.pelmetix.lib.preference;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Slider save state creator
 */
 final class SliderSavedStateCreator implements Parcelable.Creator {

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object createFromParcel(final Parcel in) {
    return new InlineSliderPreference.SavedState(in);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object[] newArray(final int size) {
    return new InlineSliderPreference.SavedState[size];
  }
}
