package com.pelmetix.lib.preference.widget;

/**
 * Pick callback of a {@link GalleryGridView}
 */
public interface GalleryPickListener {
  /**
   * @param uri the picked image URI, or null for an extra tile
   * @param item the picked extra tile, or null for an image URI
   */
  void onPicked(String uri, GalleryItem item);
}
