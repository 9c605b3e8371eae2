/*
 * Handles a tap on an IntListPreference row by recording the row index, treating the tap as a
 * positive-button confirmation, and closing the dialog.
 */
package com.pelmetix.lib.preference;

import android.content.DialogInterface;

/**
 * Sets the entry value selected by user
 */
final class ListItemClickListener implements
                                          DialogInterface.OnClickListener {
  final IntListPreference preference;

  ListItemClickListener(final IntListPreference preference) {
    this.preference = preference;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // clickedIndex must be set before onClick, so the preference sees which row was chosen.
    preference.clickedIndex = which;
    preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    dialog.dismiss();
  }
}
