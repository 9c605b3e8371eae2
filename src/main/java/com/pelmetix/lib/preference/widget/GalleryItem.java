package com.pelmetix.lib.preference.widget;

import android.graphics.drawable.Drawable;

/**
 * An extra tile of a {@link GalleryGridView}: a drawable with a label
 */
public class GalleryItem {
  public final Drawable drawable;
  public final String label;
  /** Tells tiles apart; 0 unless the creator sets it */
  public int id;

  public GalleryItem(final Drawable drawable, final String label) {
    this.drawable = drawable;
    this.label = label;
  }
}
