package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tiny.lib.misc.app.ViewHolder;

import unnamed.Ids;

/**
 * Caches the title, summary and icon views of one pack row.
 */
class PacksListFragment$Holder extends ViewHolder {

	final TextView titleView;
	final TextView summaryView;
	final ImageView iconView;

	public PacksListFragment$Holder(View view) {
		super(view);
		titleView = (TextView) findView(Ids.title);
		summaryView = (TextView) findView(Ids.summary);
		iconView = (ImageView) findView(Ids.icon);
	}

}
