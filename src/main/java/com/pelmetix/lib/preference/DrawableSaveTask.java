/*
 * Renders a picked gallery tile's Drawable into a bitmap, writes it as a JPEG into the app's cache
 * directory, and then passes a file URI for it to the preference's handlePickResult. That is the
 * same path a plain URI pick takes. doInBackground does the rendering and stores the URI, and
 * onComplete reads it. A failed save leaves cachedUri null, so nothing is delivered.
 */
package com.pelmetix.lib.preference;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import com.pelmetix.lib.preference.widget.GalleryItem;
import tiny.lib.misc.app.BackgroundTask;
import tiny.lib.misc.app.TaskResult;
import tiny.lib.misc.utils.StringUtils;
import unnamed.Log2;

/**
 * Saves a picked Drawable to a cache file and hands its URI
 * to the preference
 */
final class DrawableSaveTask extends BackgroundTask {
  final ImagePickerDialog dialog;
  private GalleryItem item;
  private String cachedUri;

  public DrawableSaveTask(final ImagePickerDialog dialog, final GalleryItem item) {
    this.dialog = dialog;
    this.item = item;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void doInBackground() {
    // Every save uses the same cache file name, so each pick overwrites the file written by the
    // previous one.
    final File tmp = new File(dialog.getContext().getCacheDir(),
                       "iptds.jpg");
    // Save current drawable to a temporary file
    Bitmap bitmap = null;
    boolean success = false;

    try {
      final Drawable d = item.drawable;
      // The bitmap gets the drawable's intrinsic size, and setBounds below makes the drawable fill
      // exactly that area when drawn onto the canvas.
      final Rect bounds = new Rect(0, 0, d.getIntrinsicWidth(),
                                   d.getIntrinsicHeight());
      bitmap = Bitmap.createBitmap(bounds.width(),
                                   bounds.height(),
                                   Bitmap.Config.ARGB_8888);
      final Canvas canvas = new Canvas();
      canvas.setBitmap(bitmap);

      d.setBounds(bounds);

      d.draw(canvas);

      final FileOutputStream stream = new FileOutputStream(tmp);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
      stream.close();
      // success is set only after the stream has closed, so an exception from compress or close
      // leaves cachedUri unset.
      success = true;
      bitmap.recycle();
      // Clearing the reference marks the bitmap as already recycled, so the cleanup below is
      // skipped. The bitmap is non-null there only when an exception cut the try block short.
      bitmap = null;
    } catch (Throwable e) {
      Log2.logException("Saving picked drawable failed", e);
    }

    if (bitmap != null) {
      try {
        bitmap.recycle();
      } catch (Exception recycle) { }
    }

    // The tile reference is dropped once rendering is finished.
    item = null;

    if (success) {
      cachedUri = "file://" + tmp.getAbsolutePath();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onComplete(final TaskResult result) {
    super.onComplete(result);

    if (!StringUtils.isEmpty(cachedUri)) {
      this.dialog.preference.handlePickResult(
                    new Intent(null, Uri.parse(cachedUri)));
    }
  }
}
