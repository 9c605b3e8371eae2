/*
 * Single-choice list of image packs. On creation it restores the saved row or derives one from the
 * URI the activity was launched with, then shows that pack's details. They appear in the side pane
 * when the host has one, otherwise only after a tap, in DetailsActivity. The gallery, slideshow
 * and other packs map to ImagePickerFragment, SlideshowFragment and PackDetailFragment. A
 * successful result for request 0x20 becomes the hosting activity's result and closes it; a cancel
 * on a single pane recomputes the checked row.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.sphere.themes.PackInfo;
import com.oblatia.wallpapers.fx.sphere.themes.PackRegistry;
import com.oblatia.wallpapers.fx.sphere.themes.PackUri;
import com.oblatia.wallpapers.fx.sphere.themes.PackUtils;
import com.oblatia.wallpapers.fx.sphere.ui.DetailsActivity;

import tiny.lib.misc.app.ViewHolder;

import unnamed.Ids;

public class PacksListFragment extends ListFragment
{
	PaneHost paneHost;

	private PackListAdapter adapter;
	private Uri uri;
	/**
	 * -1 means no row is selected; the first showTheme call then falls back to row 0 without
	 * checking any row.
	 */
	private int selectedIndex = -1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		paneHost = (PaneHost) getActivity();

		adapter = new PackListAdapter(this, getActivity());

		setListAdapter(adapter);

		Intent intent = getActivity().getIntent();
		// The launch URI decides the initial row and is passed on as the argument to each detail
		// fragment.
		uri = intent != null ? intent.getData() : null;

		// After recreation the saved index takes priority over the URI, so a row the user tapped
		// survives rotation.
		if (savedInstanceState != null) {
			selectedIndex = savedInstanceState.getInt("itemIndex");
		} else {
			selectInitialTheme();
		}
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// silent is true here, so on a single pane nothing is launched on its own; only a side
		// pane gets filled.
		showTheme(adapter.getPack(selectedIndex >= 0 ? selectedIndex : 0), true);
	}

	private void selectInitialTheme() {
		PackUri packUri = PackUtils.toPackUri(uri);

		if (packUri != null) {
			selectedIndex = adapter.indexOf(packUri.pack);
		} else if (uri == null || uri.toString().startsWith("assets://")) {
			// no uri or a bundled asset: keep the current selection
		} else if ("slideshow".equals(uri.getScheme())) {
			selectedIndex = adapter.indexOf(PackRegistry.findPack("slideshow"));
		} else {
			selectedIndex = adapter.indexOf(PackRegistry.findPack("gallery"));
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Checking is done here, once the list view exists and has its adapter.
		if (selectedIndex >= 0) {
			getListView().setItemChecked(selectedIndex, true);
		}
	}

	private void showTheme(PackInfo theme, boolean silent) {
		Class fragmentClass = null;
		Bundle args = null;

		if ("gallery".equals(theme.getKey())) {
			// With two panes the picker fragment is embedded. On a single pane the system picker
			// opens directly, skipping DetailsActivity, but never when silent.
			if (paneHost.hasDetailsPane()) {
				args = ImagePickerFragment.createArgs(uri);
				fragmentClass = ImagePickerFragment.class;
			} else {
				if (silent) {
					return;
				}
				startActivityForResult(ImagePickerFragment.createPickIntent(), 0x20);
			}
		} else if ("slideshow".equals(theme.getKey())) {
			args = SlideshowFragment.createArgs(uri);
			fragmentClass = SlideshowFragment.class;
		} else {
			args = PackDetailFragment.createArgs(theme, uri);
			fragmentClass = PackDetailFragment.class;
		}

		// fragmentClass stays null only in the single-pane gallery case, which has already either
		// launched the picker or returned.
		if (fragmentClass != null) {
			if (paneHost.hasDetailsPane()) {
				Fragment fragment = DetailsActivity.createFragment(fragmentClass, args);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(Ids.details, fragment);

				ft.commit();
			} else if (!silent) {
				// Uses the same 0x20 request code as the direct picker, so onActivityResult
				// handles both results alike.
				startActivityForResult(DetailsActivity.createIntent(fragmentClass, args), 0x20);
			}
		}
	}

	private void setSelectedIndex(int selectedIndex) {
		// Negative indexes are ignored, so a -1 never overwrites the current selection.
		if (selectedIndex >= 0) {
			this.selectedIndex = selectedIndex;
			ListView listView = getListView();
			if (listView != null) {
				listView.setItemChecked(selectedIndex, true);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		setSelectedIndex(position);
		showTheme(adapter.getPack(position), false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("itemIndex", selectedIndex);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 0x20) {
			// An OK result, whether from DetailsActivity or from the system picker, is passed up
			// unchanged and this screen closes.
			if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(resultCode, data);
				getActivity().finish();
			} else if (!paneHost.hasDetailsPane()) {
				selectInitialTheme();
				setSelectedIndex(selectedIndex);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	static class Holder extends ViewHolder {

		final TextView titleView;
		final TextView summaryView;
		final ImageView iconView;

		public Holder(View view) {
			super(view);
			titleView = (TextView) findView(Ids.title);
			summaryView = (TextView) findView(Ids.summary);
			iconView = (ImageView) findView(Ids.icon);
		}

	}

}
