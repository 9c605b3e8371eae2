/*
 * Dialog inviting the user to rate the app, with the app title in its texts, an optional promo
 * line, and buttons to apply the wallpaper, close, or search the market for more apps. Showing it
 * clears the factory's suppressed flag, and stopping it sets the flag again.
 */
package com.oblatia.wallpapers.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tiny.lib.misc.app.BaseDialog;
import tiny.lib.misc.utils.IntentUtils;

import com.oblatia.wallpapers.utils.WallpaperUtils;

import unnamed.Layouts;
import unnamed.ProviderIds;
import unnamed.Strings;
import unnamed.ViewIds;

final class RateDialog extends BaseDialog implements View.OnClickListener {
    final DialogFactory owner;

    /**
     * When false, the promo view keeps whatever visibility the layout gives it.
     */
    private final boolean showPromo;

    public RateDialog(DialogFactory factory, Context context, boolean showPromo) {
        super(context);
        owner = factory;
        this.showPromo = showPromo;
    }

    @Override
    protected final View onCreateContentView(Context context) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        return LayoutInflater.from(context).inflate(Layouts.rateDialog, null, false);
    }

    @Override
    protected final void onSetup() {
        super.onSetup();
        String appName = owner.appInfo.getTitle();
        setIcon(ProviderIds.rateIcon);
        // Title, message and footer are each formatted with the app title from the shared config.
        setTitle(owner.activity.getString(Strings.rateTitle, appName));
        ((TextView) findContentView(ViewIds.rateMessage)).setText(owner.activity.getString(Strings.rateMessage, appName));
        if (showPromo) {
            TextView textView = (TextView) findContentView(ViewIds.ratePromo);
            textView.setVisibility(View.VISIBLE);
            textView.setText(owner.activity.getString(Strings.ratePromo));
        }
        ((TextView) findContentView(ViewIds.rateFooter)).setText(owner.activity.getString(Strings.rateFooter, appName));
        // All four clickable views share this dialog as their listener, and onClick tells them
        // apart by id.
        findContentView(ViewIds.applyButton).setOnClickListener(this);
        findContentView(ViewIds.closeButton).setOnClickListener(this);
        findContentView(ViewIds.moreAppsButton).setOnClickListener(this);
        findContentView(ViewIds.moreAppsIcon).setOnClickListener(this);
    }

    @Override
    public final void show() {
        owner.suppressed = false;
        super.show();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        owner.suppressed = true;
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.closeButton) {
            dismiss();
        } else if (viewId == ViewIds.applyButton) {
            WallpaperUtils.openWallpaperChooser(owner.activity);
            dismiss();
        } else if (viewId == ViewIds.moreAppsButton || viewId == ViewIds.moreAppsIcon) {
            // Opening the market search leaves the dialog showing, while the other two actions
            // dismiss it.
            IntentUtils.openMarketSearch(owner.activity, "Example+Studio");
        }
    }
}
