/*
 * Parcelable creator that rebuilds IntListPreference.SavedState objects from a Parcel and
 * allocates typed arrays of them.
 */
package com.pelmetix.lib.preference;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Save state creator
 */
final class ListSavedStateCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(final Parcel in) {
    return new IntListPreference.SavedState(in);
  }

  @Override
  public final Object[] newArray(final int size) {
    return new IntListPreference.SavedState[size];
  }
}
