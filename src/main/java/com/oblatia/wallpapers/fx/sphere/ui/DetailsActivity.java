/*
 * Hosts one details fragment full-screen on narrower screens, so a pane that a wide screen shows
 * beside its list can open as its own activity instead. createIntent stores the fragment's class
 * name and argument bundle as extras; onCreate reads them back and adds the fragment that
 * createFragment builds by reflection to the details container. Back presses go first to that
 * fragment when it implements BackPressHandler.
 */
package com.oblatia.wallpapers.fx.sphere.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.oblatia.wallpapers.fx.sphere.ui.fragments.BackPressHandler;
import com.oblatia.wallpapers.fx.sphere.ui.fragments.PaneHost;

import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.ReflectUtils;

import unnamed.ContentLayout;
import unnamed.Ids;

@ContentLayout(value = "R.layout.fragment_activity")
public class DetailsActivity extends ExActivity implements PaneHost {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On large screens the details are shown next to the list instead
		if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
			// The activity closes without adding a fragment or setting a result, so its caller
			// receives a cancelled result.
			finish();
		} else if (savedInstanceState == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Intent intent = getIntent();
			String className = intent.getStringExtra("clazz");
			Bundle args = intent.getBundleExtra("args");

			ft.add(Ids.details, createFragment(ReflectUtils.forName(className), args));
			ft.commit();
		}

	}

	/**
	 * PacksListFragment also uses this to fill its own details pane, so both paths build the
	 * fragment the same way; the bundle becomes the fragment's arguments.
	 */
	public static Fragment createFragment(Class fragmentClass, Bundle args) {
		Fragment fragment = (Fragment) ReflectUtils.of(fragmentClass).newInstance();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The extra keys "clazz" and "args" must match the ones onCreate reads.
	 */
	public static Intent createIntent(Class fragmentClass, Bundle args) {
		Intent intent = IntentUtils.forClass(DetailsActivity.class);
		intent.putExtra("clazz", fragmentClass.getName());
		intent.putExtra("args", args);
		return intent;
	}

	@Override
	public final boolean hasDetailsPane() {
		return false;
	}

	@Override
	public final boolean isDetailsActivity() {
		return true;
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentById(Ids.details);
		// Default back handling runs only when there is no fragment, it is not a BackPressHandler,
		// or its handleBackPress returns false.
		if (fragment == null || !(fragment instanceof BackPressHandler) || !((BackPressHandler) fragment).handleBackPress()) {
			super.onBackPressed();
		}
	}
}
