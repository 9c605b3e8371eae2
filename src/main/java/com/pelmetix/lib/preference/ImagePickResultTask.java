/*
 * Resolves a pick result Intent to a URI in the background. Then, on completion, it records the
 * URI in the preference's recent list and either launches cropping or applies the image directly.
 * doInBackground writes pickedUri and onComplete reads it.
 */
package com.pelmetix.lib.preference;

import android.content.Intent;
import android.net.Uri;

import com.pelmetix.lib.utils.UriResolver;
import tiny.lib.misc.app.BackgroundTask;
import tiny.lib.misc.app.TaskResult;
import unnamed.Log2;

/**
 * Resolves the picked image's URI, records it as recent
 * and applies it or starts the crop activity
 */
final class ImagePickResultTask extends BackgroundTask {
  final ImagePreference preference;
  final Intent resultIntent;
  private Uri pickedUri;

  ImagePickResultTask(final ImagePreference preference,
                      final Intent result) {
    this.preference = preference;
    this.resultIntent = result;
  }

  @Override
  public final void doInBackground() {
    // A null result Intent gives a null URI, which onComplete only logs.
    this.pickedUri = this.resultIntent != null ? this.resultIntent.getData() : null;
    this.pickedUri = UriResolver.resolve(this.pickedUri);
  }

  @Override
  public final void onComplete(final TaskResult result) {
    if (pickedUri != null && preference.recentImages != null) {
      final String uriStr = pickedUri.toString();
      if (!uriStr.startsWith("assets://")) {
        preference.recentImages.add(uriStr);
        preference.recentImages.save();
      }
    }

    if (pickedUri == null) {
      Log2.logError("ImagePreference picked null image");
    } else
    if (preference.cropEnabled) {
      final Intent intent = new Intent();
      // The crop activity is started only when prepareCropIntent reports that it filled the
      // intent; otherwise the picked image is not applied.
      if (preference.prepareCropIntent(intent, pickedUri)) {
        // The result is delivered via onActivityResult(...)
        preference.host.getActivity().startActivityForResult(intent,
                                   preference.cropRequestCode);
      }
    } else {
      preference.applyPickedImage(this.pickedUri.toString());
    }
  }
}
