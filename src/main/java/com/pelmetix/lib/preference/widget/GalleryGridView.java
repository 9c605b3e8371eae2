/*
 * Shows a grid whose first tiles are the given extra items, followed by one thumbnail per image
 * URI. setItems resets the URI and thumbnail arrays and asks ImageLoader to load each URI, tagging
 * the request with its index. onImageLoaded stores each result in the slot with that index, and
 * the adapter reads the same three arrays to build cells. A tap is mapped back to either an extra
 * or a URI and reported to the pick listener. Once release() has run, the thumbnails are freed and
 * any results that arrive later are recycled.
 */
package com.pelmetix.lib.preference.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetix.lib.utils.DensityUtils;
import com.pelmetix.lib.utils.ImageLoadListener;
import com.pelmetix.lib.utils.ImageLoader;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Grid of image tiles: the extra tiles first, then thumbnails of image URIs
 * loaded in the background. A tap reports the tile to the {@link GalleryPickListener}.
 */
public class GalleryGridView extends GridView implements AdapterView.OnItemClickListener,
                                                          ImageLoadListener {
  /**
   * Shared by every grid and created lazily in getExecutor, so all instances use one background
   * thread.
   */
  private static ExecutorService executor;

  private GalleryPickListener pickListener;
  private GalleryItem[] extras = new GalleryItem[0];
  private String[] uris = new String[0];
  private Bitmap[] thumbnails = new Bitmap[0];
  private boolean released;
  private final TileAdapter adapter = new TileAdapter();

  public GalleryGridView(final Context context) {
    super(context);
    setNumColumns(AUTO_FIT);
    setColumnWidth(DensityUtils.dpToPx(96));
    setStretchMode(STRETCH_COLUMN_WIDTH);
    setVerticalSpacing(DensityUtils.dpToPx(4));
    setHorizontalSpacing(DensityUtils.dpToPx(4));
    setAdapter(adapter);
    setOnItemClickListener(this);
  }

  /**
   * @return the executor for the gallery's background work
   */
  public static synchronized Executor getExecutor() {
    if (executor == null) {
      executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
          final Thread t = new Thread(r, "GalleryGridView");
          // A daemon thread does not keep the process's JVM from exiting while it waits for work.
          t.setDaemon(true);
          return t;
        }
      });
    }
    return executor;
  }

  public void setOnPickListener(final GalleryPickListener listener) {
    this.pickListener = listener;
  }

  /**
   * Shows the extra tiles, then the images; either may be null
   */
  public void setItems(final GalleryItem[] extraItems, final String[] imageUris) {
    this.extras = extraItems != null ? extraItems : new GalleryItem[0];
    this.uris = imageUris != null ? imageUris : new String[0];
    // Every slot starts as null, so image tiles show no picture until their load arrives.
    this.thumbnails = new Bitmap[this.uris.length];
    for (int i = 0; i < this.uris.length; i++) {
      // The index tag is how onImageLoaded finds the matching slot, because results may arrive in
      // any order.
      ImageLoader.getInstance().load(this.uris[i], this, Integer.valueOf(i));
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Frees the thumbnails; later loads are dropped
   */
  public void release() {
    released = true;
    for (int i = 0; i < thumbnails.length; i++) {
      if (thumbnails[i] != null) {
        thumbnails[i].recycle();
        thumbnails[i] = null;
      }
    }
  }

  @Override
  public void onImageLoaded(final String uri, final Bitmap bitmap, final Object tag) {
    final int index = ((Integer) tag).intValue();
    if (bitmap == null) {
      return;
    }
    // A result from an earlier setItems call can arrive after the list has changed. For example,
    // if the old list had 5 URIs and the new one has 3, a result tagged 4 is out of range, and a
    // tag in range with a different URI is also stale. Either way no tile will show it, so it is
    // recycled.
    if (released || index >= uris.length || !uri.equals(uris[index])) {
      bitmap.recycle();
      return;
    }
    thumbnails[index] = bitmap;
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(final AdapterView parent, final View view, final int position,
                          final long id) {
    if (pickListener == null) {
      return;
    }
    // Extras take the first positions. With 2 extras, position 3 maps to uris[1].
    if (position < extras.length) {
      pickListener.onPicked(null, extras[position]);
    } else {
      pickListener.onPicked(uris[position - extras.length], null);
    }
  }

  /**
   * One cell per tile: the image with the label under it
   */
  private final class TileAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // Must match the order used in getItem and getView: extras first, then URIs.
      return extras.length + uris.length;
    }

    @Override
    public Object getItem(final int position) {
      return position < extras.length ? extras[position] : uris[position - extras.length];
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
      // Reused cells already hold the image at child 0 and the label at child 1, and the code
      // below relies on that order.
      LinearLayout cell = (LinearLayout) convertView;
      if (cell == null) {
        final Context context = parent.getContext();
        cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                          DensityUtils.dpToPx(96)));
        final TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setSingleLine(true);
        cell.addView(label);
      }
      final ImageView image = (ImageView) cell.getChildAt(0);
      final TextView label = (TextView) cell.getChildAt(1);
      if (position < extras.length) {
        image.setImageDrawable(extras[position].drawable);
        label.setText(extras[position].label);
        label.setVisibility(View.VISIBLE);
      } else {
        final Bitmap thumbnail = thumbnails[position - extras.length];
        // A recycled bitmap cannot be drawn, so the tile shows no image instead.
        image.setImageBitmap(thumbnail != null && !thumbnail.isRecycled() ? thumbnail : null);
        // Only extra tiles carry a label; image tiles hide it so the thumbnail takes the whole
        // cell.
        label.setVisibility(View.GONE);
      }
      return cell;
    }
  }
}
