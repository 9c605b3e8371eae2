package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.sphere.themes.PackInfo;
import com.oblatia.wallpapers.fx.sphere.themes.PackRegistry;
import com.oblatia.wallpapers.fx.sphere.widget.PreviewImageFrame;
import com.oblatia.wallpapers.utils.SlideshowManager;

import java.util.ArrayList;
import java.util.HashSet;

import tiny.lib.misc.app.ViewHolder;
import tiny.lib.misc.utils.ThreadUtils;

import unnamed.Ids;
import unnamed.Layouts;
import unnamed.Menus;

public class SlideshowFragment extends ListFragment implements AdapterView.OnItemClickListener, BackPressHandler
{
	/**
	 * These fields are package-visible, unlike those below, so package code such as
	 * FolderScanTask, which is given this fragment, can use them.
	 */
	ListView listView;
	SlideshowAdapter adapter;
	Uri uri;
	Context context;
	boolean detached;

	private TextView titleView;
	private PackInfo theme;
	private PaneHost paneHost;
	/**
	 * Whether the confirm item was visible when the menu was last built; onItemClick compares
	 * against it.
	 */
	private boolean hadSelection;
	/**
	 * Set on any tap and never cleared; back confirms only after at least one tap.
	 */
	private boolean selectionChanged;
	private Runnable loadTask = new FolderScanTask(this);

	/** Fills the list with the loaded slides and re-checks the previously selected positions. */
	void showSlides(ArrayList slides, ArrayList checkedPositions) {
		adapter = new SlideshowAdapter(this, slides);
		listView.setAdapter(adapter);
		// checkedPositions must hold Integer values, since the cast is unchecked.
		for (Integer position : (ArrayList<Integer>) checkedPositions) {
			listView.setItemChecked(position, true);
		}
		// Rebuilds the menu so the confirm item's visibility matches the restored checks.
		getActivity().invalidateOptionsMenu();
	}

	public static Bundle createArgs(Uri uri) {
		Bundle args = new Bundle();
		args.putParcelable("data", uri);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			uri = savedInstanceState.getParcelable("data");
		} else {
			// On first creation, arguments are expected to have been set, as createArgs does.
			uri = getArguments().getParcelable("data");
		}

		if (uri == null) {
			// Replacing null with Uri.EMPTY keeps uri non-null from here on.
			uri = Uri.EMPTY;
		}

		// The registry's slideshow pack supplies the header summary and the activity title.
		theme = PackRegistry.findPack("slideshow");

		setHasOptionsMenu(true);
	}

	private boolean hasCheckedItems() {
		// Before onViewCreated, listView is null, so this counts as no selection.
		return listView != null && listView.getCheckedItemCount() > 0;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(Menus.slideshow, menu);

		hadSelection = hasCheckedItems();
		// For example, with no rows checked the confirm item is hidden; with one or more it is
		// shown.
		menu.findItem(Ids.confirm).setVisible(hadSelection);
	}

	@Override
	public final boolean handleBackPress() {
		// If rows are checked but none was tapped, this returns false and the default back
		// handling runs with no result set. confirmSelection also returns false before the list
		// has loaded.
		if (hasCheckedItems() && selectionChanged) {
			return confirmSelection();
		} else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The menu is rebuilt only when the selection crosses between empty and non-empty: going
		// from 0 to 1 checked rows rebuilds it, going from 1 to 2 does not.
		if (hasCheckedItems() != hadSelection) {
			getActivity().invalidateOptionsMenu();
		}
		selectionChanged = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putParcelable("data", uri);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(Layouts.slideshowFragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		context = view.getContext();
		titleView = (TextView) view.findViewById(Ids.header);
		titleView.setText(theme.getSummary());
		listView = getListView();
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		// Each new view starts a fresh load.
		ThreadUtils.execute(loadTask);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		paneHost = (PaneHost) getActivity();

		// The title is set only inside DetailsActivity.
		if (paneHost.isDetailsActivity()) {
			getActivity().setTitle(theme.getTitle());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == Ids.confirm) {
			confirmSelection();
		}
		// super is still called after confirming, and its return value is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach()
	{
		detached = true;
		super.onDetach();
	}

	private boolean confirmSelection() {
		boolean processed = false;
		// adapter stays null until showSlides runs, so confirming before loading finishes does
		// nothing and returns false.
		if (adapter != null) {
			// Each checked item id is treated as a slide index for adapter.getSlide.
			long[] ids = listView.getCheckedItemIds();

			// A set drops duplicate paths; it keeps no order.
			HashSet paths = new HashSet();

			for (long id : ids) {
				SlideshowListEntry entry = adapter.getSlide((int) id);
				paths.add(entry.folder != null ? entry.folder.dir.getAbsolutePath() : "pack://" + entry.pack.getKey());
			}

			Intent intent = new Intent();
			intent.setData(Uri.parse("slideshow://" + SlideshowManager.joinPaths(paths)));

			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			processed = true;
		}
		return processed;
	}

	static final class Holder extends ViewHolder {

		public final TextView titleView;
		public final TextView summaryView;
		public final PreviewImageFrame previewFrame;

		public Holder(View view) {
			super(view);
			titleView = (TextView) findView(Ids.title);
			summaryView = (TextView) findView(Ids.summary);
			previewFrame = (PreviewImageFrame) findView(Ids.preview);
		}

	}

}
