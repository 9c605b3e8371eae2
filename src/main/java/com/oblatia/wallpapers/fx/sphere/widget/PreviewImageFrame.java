/*
 * Shows either a placeholder view or an image view for a preview and switches between them as
 * images arrive. A path starts an asynchronous ImageLoader load tagged with that path, and
 * onImageLoaded shows the bitmap only while the tag still matches the latest path. A delayed
 * PreviewUpdateTask brings up the placeholder if nothing arrives in time, and each
 * updateVisibility call cancels any such pending task.
 */
package com.oblatia.wallpapers.fx.sphere.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmetix.lib.utils.ImageLoadListener;
import com.pelmetix.lib.utils.ImageLoader;
import com.oblatia.wallpapers.fx.sphere.themes.PackUtils;

import tiny.lib.misc.utils.StringUtils;

import unnamed.Ids;

public class PreviewImageFrame extends FrameLayout implements ImageLoadListener {
	private String currentPath;
	private View placeholder;
	private ImageView imageView;
	private ImageView.ScaleType defaultScaleType;
	private boolean imageReady;

	private Runnable visibilityUpdater = new PreviewUpdateTask(this);

	public PreviewImageFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		placeholder = findViewById(Ids.placeholder);
		imageView = (ImageView) findViewById(Ids.image);
		// Kept so that loaded bitmaps return to the layout's own scale type after setImageResource
		// switched it to CENTER.
		defaultScaleType = imageView.getScaleType();
		// The image view is shown right after inflation and the placeholder is only queued for one
		// second later, so an image set within that second appears without the placeholder
		// flashing.
		imageReady = true;
		updateVisibility();
		imageReady = false;
		postDelayed(visibilityUpdater, 1000);
	}

	final void updateVisibility() {
		removeCallbacks(visibilityUpdater);
		if (imageReady) {
			placeholder.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		} else {
			placeholder.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}
	}

	public final void setImagePath(String path) {
		// The same path given again is ignored, so rebinding a row to its current path does not
		// reload the image.
		if (!StringUtils.areEqual(path, currentPath)) {
			currentPath = path;
			imageReady = false;
			// If no bitmap has arrived within 500 ms the placeholder shows; when toRemoteUri gives
			// null, no load starts and the placeholder stays.
			postDelayed(visibilityUpdater, 500);
			String remoteUri = PackUtils.toRemoteUri(path);
			if (remoteUri != null)
				ImageLoader.getInstance().load(remoteUri, this, path);
		}
	}

	@Override
	public final void onImageLoaded(String uri, Bitmap bitmap, Object tag) {
		// A bitmap for a path that is no longer current is recycled and dropped, for example after
		// the row was rebound to another folder while the load was running.
		if (!StringUtils.areEqual((String) tag, currentPath)) {
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
			return;
		}
		imageReady = true;
		imageView.setScaleType(defaultScaleType);
		imageView.setImageBitmap(bitmap);
		updateVisibility();
	}

	public final void setImageResource(int resId) {
		// Resource 0 counts as no image and leaves the placeholder showing; clearing currentPath
		// makes a later setImagePath compare against null.
		imageReady = (resId != 0);
		currentPath = null;
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setImageResource(resId);
		updateVisibility();
	}
}
