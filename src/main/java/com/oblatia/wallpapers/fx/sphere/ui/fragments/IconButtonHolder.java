/*
 * Wraps one ImageView found by id in a parent view. It sends the view's clicks to the detail
 * fragment, gives it the fragment's selector background, and lets callers swap its image.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.view.View;
import android.widget.ImageView;

final class IconButtonHolder {

    final PackDetailFragment host;
    final ImageView icon;

    public IconButtonHolder(PackDetailFragment host, View parent, int res) {
        this.host = host;
        icon = (ImageView) parent.findViewById(res);
        icon.setOnClickListener(host);
        icon.setBackgroundResource(host.backgroundRes);
    }

    public final void setIconResource(int res) {
        icon.setImageResource(res);
    }
}
