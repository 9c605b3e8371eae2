/*
 * Shows the standard preference row above a strip holding a SeekBar and an OK button, and maps
 * seek progress 0 to max-min onto values min to max. onBindView reattaches the listeners to
 * whatever row the list hands in; after that, onProgressChanged tracks the drag in pendingValue
 * and sets whether the button is enabled. applyValue persists a value and clears the pending one.
 * A pending value outlives the activity through SavedState and is restored before the row is bound
 * again.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.lib.utils.AttributeValues;

/**
 * An int value set with a slider inside the row. Dragging makes a pending value;
 * the row's OK button applies it. The custom attributes "min" and "max" bound it
 * (default 0 to 100).
 */
public class InlineSliderPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
  private final int min;
  private final int max;
  private int value;
  /* The dragged value not applied yet, or null */
  Integer pendingValue;
  private Button applyButton;

  public InlineSliderPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    final AttributeValues values = AttributeReader.read(context, attrs);
    // Missing or non-numeric text keeps the defaults, so "abc" for max gives 100.
    this.min = parse(values.getString("min"), 0);
    this.max = parse(values.getString("max"), 100);
  }

  private static int parse(final String text, final int def) {
    try {
      return text == null ? def : Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  @Override
  protected Object onGetDefaultValue(final TypedArray a, final int index) {
    // A default absent from the XML becomes min.
    return Integer.valueOf(a.getInt(index, min));
  }

  @Override
  protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
    // With nothing persisted, the value already in the field is kept.
    value = restoreValue ? getPersistedInt(value) :
                           (defaultValue != null ? ((Integer) defaultValue).intValue() : min);
  }

  /**
   * Stores the value and drops the pending one
   */
  void applyValue(final int newValue) {
    value = newValue;
    pendingValue = null;
    persistInt(newValue);
    notifyChanged();
  }

  @Override
  protected boolean callChangeListener(final Object newValue) {
    return super.callChangeListener(newValue);
  }

  /* === The row === */

  @Override
  protected View onCreateView(final ViewGroup parent) {
    final Context context = getContext();
    final LinearLayout row = new LinearLayout(context);
    row.setOrientation(LinearLayout.VERTICAL);
    row.addView(super.onCreateView(parent));
    final LinearLayout slider = new LinearLayout(context);
    slider.setOrientation(LinearLayout.HORIZONTAL);
    slider.addView(new SeekBar(context),
                   new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    final Button button = new Button(context);
    button.setText(android.R.string.ok);
    slider.addView(button);
    row.addView(slider);
    return row;
  }

  @Override
  protected void onBindView(final View view) {
    super.onBindView(view);
    // The list may hand in a row made for another slider
    final ViewGroup slider = (ViewGroup) ((ViewGroup) view).getChildAt(1);
    final SeekBar seekBar = (SeekBar) slider.getChildAt(0);
    applyButton = (Button) slider.getChildAt(1);
    applyButton.setOnClickListener(new SliderClickListener(this));
    // With the listener unset, setMax and setProgress can't fire onProgressChanged: a reused row
    // at progress 150 given setMax(100) would otherwise clamp and report 100 as a drag, making a
    // false pending value.
    seekBar.setOnSeekBarChangeListener(null);
    seekBar.setMax(max - min);
    // For min 10, max 50 and value 30 the bar spans 0 to 40 and sits at 20.
    seekBar.setProgress((pendingValue != null ? pendingValue.intValue() : value) - min);
    seekBar.setOnSeekBarChangeListener(this);
    applyButton.setEnabled(pendingValue != null);
  }

  @Override
  public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
    // With min 10 and value 30, dragging to progress 25 leaves pending 35; returning to 20 clears
    // it and disables OK again.
    pendingValue = progress + min == value ? null : Integer.valueOf(progress + min);
    // applyButton comes from the last bind, so this callback needs onBindView to have run.
    applyButton.setEnabled(pendingValue != null);
  }

  @Override
  public void onStartTrackingTouch(final SeekBar bar) {
  }

  @Override
  public void onStopTrackingTouch(final SeekBar bar) {
  }

  /* === The pending value across a restart === */

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // With nothing pending no SavedState is made, so restore takes the plain branch and leaves
    // pendingValue as it is.
    if (pendingValue == null) {
      return superState;
    }
    final SavedState state = new SavedState(superState);
    state.pendingValue = pendingValue.intValue();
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
    pendingValue = Integer.valueOf(saved.pendingValue);
    // Rebinding moves the bar to the pending value and enables the button.
    notifyChanged();
  }

  /**
   * Keeps the pending value
   */
  static class SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SliderSavedStateCreator();
    int pendingValue;

    SavedState(final Parcel source) {
      super(source);
      // Read in the order writeToParcel writes: the superclass state, then the pending int.
      pendingValue = source.readInt();
    }

    SavedState(final Parcelable superState) {
      super(superState);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(pendingValue);
    }
  }
}
