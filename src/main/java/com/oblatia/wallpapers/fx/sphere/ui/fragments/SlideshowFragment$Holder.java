package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.sphere.widget.PreviewImageFrame;

import tiny.lib.misc.app.ViewHolder;

import unnamed.Ids;

/**
 * Caches the title, summary and preview frame of one slideshow row. Each id must refer to a view
 * of the cast type, or construction throws.
 */
final class SlideshowFragment$Holder extends ViewHolder {

	public final TextView titleView;
	public final TextView summaryView;
	public final PreviewImageFrame previewFrame;

	public SlideshowFragment$Holder(View view) {
		super(view);
		titleView = (TextView) findView(Ids.title);
		summaryView = (TextView) findView(Ids.summary);
		previewFrame = (PreviewImageFrame) findView(Ids.preview);
	}

}
