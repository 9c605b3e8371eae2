/*
 * Hosts the pack list and, in layouts that contain a details view, a side pane next to it. Through
 * PaneHost it tells its fragments whether that pane exists, and it forwards back presses to the
 * fragment in the pane.
 */
package com.oblatia.wallpapers.fx.sphere.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.oblatia.wallpapers.fx.sphere.ui.fragments.BackPressHandler;
import com.oblatia.wallpapers.fx.sphere.ui.fragments.PaneHost;

import tiny.lib.billing.BillingManager;
import tiny.lib.misc.app.ExActivity;

import unnamed.ContentLayout;
import unnamed.Ids;
import unnamed.InjectView;

@ContentLayout(value = "R.layout.image_selector_activity")
public class ImageSelectorActivity extends ExActivity implements PaneHost {

	@InjectView(value = "R.id.details")
	private View details;
	private boolean detailsVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected view is null when the inflated layout has no view with that id;
		// hasDetailsPane reports this flag.
		detailsVisible = details != null;
		// Starts the billing restore that the pack screens wait for (PackUtils.isAccessible), as
		// the settings screen's premium row does.
		BillingManager.isInAppSupported();
	}

	@Override
	public final boolean hasDetailsPane() {
		return detailsVisible;
	}

	@Override
	public final boolean isDetailsActivity() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Same rule as DetailsActivity: the pane's fragment may consume the back press, otherwise
		// default handling runs.
		Fragment fragment = getFragmentManager().findFragmentById(Ids.details);
		if (fragment == null || !(fragment instanceof BackPressHandler) || !((BackPressHandler) fragment).handleBackPress()) {
			super.onBackPressed();
		}
	}
}
