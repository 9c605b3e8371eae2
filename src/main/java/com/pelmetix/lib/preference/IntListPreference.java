package com.pelmetix.lib.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A list preference whose values are ints: android:entries are the shown names,
 * android:entryValues (integer or string array) the stored ints. A tap on an entry
 * stores it; the summary shows the chosen entry.
 */
public class IntListPreference extends DialogPreference {
  private CharSequence[] entries = new CharSequence[0];
  private int[] entryValues = new int[0];
  private int value;
  /* The entry tapped in the dialog, -1 before a tap */
  int clickedIndex = -1;

  public IntListPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    final TypedArray a = context.obtainStyledAttributes(attrs,
                            new int[] { android.R.attr.entries, android.R.attr.entryValues });
    final CharSequence[] names = a.getTextArray(0);
    if (names != null) {
      entries = names;
    }
    final int valuesId = a.getResourceId(1, 0);
    a.recycle();
    if (valuesId != 0) {
      final TypedArray values = context.getResources().obtainTypedArray(valuesId);
      entryValues = new int[values.length()];
      for (int i = 0; i < entryValues.length; i++) {
        entryValues[i] = values.getInt(i, 0);
      }
      values.recycle();
    }
  }

  /**
   * @return the stored int
   */
  public int getValue() {
    return value;
  }

  /**
   * Stores the int and shows it
   */
  public void setValue(final int newValue) {
    value = newValue;
    persistInt(newValue);
    notifyChanged();
  }

  /**
   * @return the name of the stored int, or null when no entry has it
   */
  public CharSequence getEntry() {
    final int index = indexOfValue();
    return index >= 0 && index < entries.length ? entries[index] : null;
  }

  /**
   * @return the index of the first entry value equal to the stored int, or -1
   */
  private int indexOfValue() {
    for (int i = 0; i < entryValues.length; i++) {
      if (entryValues[i] == value) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public CharSequence getSummary() {
    final CharSequence entry = getEntry();
    final CharSequence summary = super.getSummary();
    if (summary == null) {
      return entry;
    }
    return entry == null ? summary : String.format(summary.toString(), entry);
  }

  @Override
  protected Object onGetDefaultValue(final TypedArray a, final int index) {
    return Integer.valueOf(a.getInt(index, 0));
  }

  @Override
  protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
    if (restoreValue) {
      value = getPersistedInt(value);
    } else {
      setValue(defaultValue != null ? ((Integer) defaultValue).intValue() : 0);
    }
  }

  @Override
  protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    clickedIndex = -1;
    builder.setSingleChoiceItems(entries, indexOfValue(), new ListItemClickListener(this));
    builder.setPositiveButton(null, null);
  }

  @Override
  protected void onDialogClosed(final boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult && clickedIndex >= 0 && clickedIndex < entryValues.length) {
      final int newValue = entryValues[clickedIndex];
      if (callChangeListener(Integer.valueOf(newValue))) {
        setValue(newValue);
      }
    }
  }

  /* === The value of a preference that is not persisted === */

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    if (isPersistent()) {
      return superState;
    }
    final SavedState state = new SavedState(superState);
    state.value = value;
    return state;
  }

  @Override
  protected void onRestoreInstanceState(final Parcelable state) {
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }
    final SavedState saved = (SavedState) state;
    super.onRestoreInstanceState(saved.getSuperState());
    setValue(saved.value);
  }

  /**
   * Keeps the value
   */
  static class SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new ListSavedStateCreator();
    int value;

    SavedState(final Parcel source) {
      super(source);
      value = source.readInt();
    }

    SavedState(final Parcelable superState) {
      super(superState);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(value);
    }
  }
}
