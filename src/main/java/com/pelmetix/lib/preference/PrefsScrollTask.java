/*
 * When the last visible row of the category's list view is the category itself, moves the
 * selection one row further so the row below it comes into view. Any exception is logged and
 * ignored.
 */
package com.pelmetix.lib.preference;

import android.widget.ListAdapter;

import unnamed.Log2;

/**
 * Scroll task for {@link ExpandablePreferenceCategory}
 */
final class PrefsScrollTask implements Runnable {
  final ExpandablePreferenceCategory category;

  PrefsScrollTask(final ExpandablePreferenceCategory category) {
    this.category = category;
  }

  @Override
  public final void run() {
    try {
      if (this.category.listView != null) {
        int lastVisible = this.category.listView.getLastVisiblePosition();
        ListAdapter adapter = this.category.listView.getAdapter();
        // Example: with rows 0 to 5 on screen and row 5 holding the category, the selection moves
        // to row 6.
        if (lastVisible < this.category.listView.getCount() &&
            adapter.getItem(lastVisible) == this.category) {
          this.category.listView.setSelection(lastVisible + 1);
        }
      }
    } catch (Exception e) {
      Log2.logException("prefsListScroller", e);
    }
  }
}
