/*
 * Resolves a stored image key to a URI in the background, then offers the result to the
 * preference's change listener. If the listener accepts it, the task signals a change when the
 * value differs from the key and stores the value.
 */
package com.pelmetix.lib.preference;

import tiny.lib.misc.app.BackgroundTask;
import tiny.lib.misc.app.TaskResult;
import tiny.lib.misc.utils.StringUtils;

/**
 * Resolves an image URI in the background and applies it
 * to an {@link ImagePreference}
 */
final class ImageUriLoadTask extends BackgroundTask {
  final ImagePreference preference;
  final String key;
  private String value;

  ImageUriLoadTask(final ImagePreference preference,
                   final String key) {
    this.preference = preference;
    this.key = key;
  }

  @Override
  public final void doInBackground() {
    this.value = preference.resolveImageUri(key);
  }

  @Override
  public final void onComplete(final TaskResult result) {
    if (preference.callChangeListener(value)) {
      // For example, a key that resolves to itself skips onImageUriChanged but is still stored by
      // setImageUri.
      if (!StringUtils.equal(this.key, this.value)) {
        preference.onImageUriChanged();
      }
      preference.setImageUri(this.value);
    }

    // super.onComplete runs only after the preference has been updated.
    super.onComplete(result);
  }
}
