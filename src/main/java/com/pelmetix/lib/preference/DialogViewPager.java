package com.pelmetix.lib.preference;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * A {@link ViewPager} placed in a dialog: the caller gives it a fixed height
 */
final class DialogViewPager extends ViewPager {

  DialogViewPager(final Context context) {
    super(context);
  }
}
