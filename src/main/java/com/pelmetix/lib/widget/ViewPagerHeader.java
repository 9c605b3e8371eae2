package com.pelmetix.lib.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Strip of page titles above a pager: the current page's title is
 * highlighted, a tap on a title selects its page
 */
public class ViewPagerHeader extends LinearLayout {
  private static final int SELECTED_COLOR = 0xFF33B5E5;
  private static final int NORMAL_COLOR = 0xFF888888;

  private int selected = -1;

  public ViewPagerHeader(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
  }

  /**
   * Adds a title; a tap on it calls the click listener
   */
  void addTitle(final String title, final View.OnClickListener listener) {
    final TextView view = new TextView(getContext());
    view.setText(title);
    view.setGravity(Gravity.CENTER);
    view.setOnClickListener(listener);
    addView(view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    setSelectedTitle(selected < 0 ? 0 : selected);
  }

  /**
   * Highlights the title at index
   */
  void setSelectedTitle(final int index) {
    selected = index;
    for (int i = 0; i < getChildCount(); i++) {
      final TextView view = (TextView) getChildAt(i);
      view.setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
      view.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
    }
  }
}
