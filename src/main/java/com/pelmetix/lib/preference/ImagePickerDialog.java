/*
 * Lets the user choose an image for an ImagePreference from a grid of built-in tiles (slide show,
 * current wallpaper, embedded images), from recently used images, or from the system gallery via
 * the positive button. createContentView chooses one of three layouts: two tabs when both built-in
 * options and recent items exist, the built-in grid alone, or the recent grid alone. Picks arrive
 * in onPicked, which routes them to the preference and then dismisses. Show, dismiss and cancel
 * report the dialog's state to the preference's host, and dismiss and cancel also release
 * whichever grids were built.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmetix.lib.preference.widget.GalleryGridView;
import com.pelmetix.lib.preference.widget.GalleryItem;
import com.pelmetix.lib.preference.widget.GalleryPickListener;
import com.pelmetix.lib.utils.DensityUtils;
import com.pelmetix.lib.widget.TabPagerBinder;
import com.pelmetix.lib.widget.ViewPagerHeader;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.app.BaseDialog;
import tiny.lib.misc.app.TaskRunner;
import tiny.lib.misc.utils.ResourceUtils;
import tiny.lib.misc.utils.StringUtils;

import unnamed.Dimens;

/**
 * Gallery image picker
 */
final class ImagePickerDialog extends BaseDialog implements GalleryPickListener {
  /**
   * DrawableSaveTask reaches the preference through this field to deliver the saved image.
   */
  final ImagePreference preference;
  private GalleryGridView embeddedGrid;
  private GalleryGridView recentGrid;

  /**
   * New instance
   */
  public ImagePickerDialog(final ImagePreference preference, final Context context) {
    super(context);

    this.preference = preference;
  }

  @Override
  protected final void setupDialog() {
    setTitle(preference.getTitle());
    // The positive button opens the gallery in onClick().
    addButton(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getString("gallery"));
    addButtonRes(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel);
  }

  /**
   * @return Whether this dialog should offer
   *         embedded images to user
   */
  private boolean hasGalleryOptions() {
    // True when the built-in grid has anything to show: embedded image URIs, the allowEmbedded
    // flag, or a nonzero slideShow value.
    return (preference.embeddedImages != null && preference.embeddedImages.length > 0) ||
            preference.allowEmbedded || preference.slideShow != 0;
  }

  /**
   * Prepares the embedded gallery
   */
  private void buildEmbeddedGrid(final Context context) {
    this.embeddedGrid = new GalleryGridView(context);
    this.embeddedGrid.setOnPickListener(this);
    this.embeddedGrid.setPadding(8, 8, 8, 8);
    if (this.embeddedGrid != null) {
      final List tiles = new ArrayList();
      // The slide-show tile goes into the list first and is tagged with SLIDE_SHOW_ID, so onPicked
      // can tell it apart from image tiles.
      if (preference.slideShow != 0) {
        final String slides = ResourceUtils.getString("slide_show");
        final GalleryItem item = new GalleryItem(preference.getSlideShowPreview(),
                                                 slides);
        item.id = ImagePreference.SLIDE_SHOW_ID;
        tiles.add(item);
      }
      // Add current wallpaper to toggle-list
      if (preference.currentWallpaper != null) {
        final String current = ResourceUtils.getString("current_wallpaper");
        final GalleryItem item = new GalleryItem(preference.currentWallpaper, current);
        tiles.add(item);
      }
      final int len = tiles.size();
      // An empty extras list is passed as null rather than as a zero-length array.
      final GalleryItem[] extras =
               len == 0 ? null : (GalleryItem[]) tiles.toArray(new GalleryItem[len]);
      this.embeddedGrid.setItems(extras, preference.embeddedImages);
    }
  }

  /**
   * Prepares "recent" grid
   */
  private void buildRecentGrid(final Context context) {
    this.recentGrid = new GalleryGridView(context);
    this.recentGrid.setOnPickListener(this);
    this.recentGrid.setPadding(8, 8, 8, 8);
    if (this.recentGrid != null && preference.recentImages != null) {
      final List recent = preference.recentImages.getItems();
      // The recent items are copied into a String array, so each item must be a String; the recent
      // grid gets no extra tiles.
      this.recentGrid.setItems(null, (String[]) recent.toArray(new String[recent.size()]));
    }
  }

  @Override
  protected final View createContentView(final Context context) {
    View gridView;

    // Tabs appear only when both grids have content. For example, with a slide show set but no
    // recent items, the second branch shows just the built-in grid. With no built-in options, the
    // recent grid is shown alone even if it is empty.
    if (hasGalleryOptions() &&
        (preference.recentImages == null ? false : preference.recentImages.getItems().size() > 0)) {
      final LinearLayout root = new LinearLayout(context);
      root.setOrientation(LinearLayout.VERTICAL);
      final LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(Dimens.headerWidth,
                                           DensityUtils.dpToPx(30));
      final ViewPagerHeader header =
               new ViewPagerHeader(context, null);
      root.addView(header, params);
      final ViewPager pager = new DialogViewPager(context);
      final LinearLayout.LayoutParams pagerParams =
               new LinearLayout.LayoutParams((ViewGroup.LayoutParams) params);
      pagerParams.height = Dimens.pagerHeight;
      root.addView(pager, pagerParams);

      buildEmbeddedGrid(context);
      buildRecentGrid(context);

      final TabPagerBinder binder = new TabPagerBinder(pager,
                                                       header);
      // The built-in grid is the first tab and the recent grid the second.
      binder.addTab(this.embeddedGrid,
               ResourceUtils.getString("tab_embedded"));
      binder.addTab(this.recentGrid,
               ResourceUtils.getString("tab_recent"));

      pager.setAdapter(binder);
      gridView = root;
    } else if (hasGalleryOptions()) {
      buildEmbeddedGrid(context);
      gridView = this.embeddedGrid;
    } else {
      buildRecentGrid(context);
      gridView = this.recentGrid;
    }

    return gridView;
  }

  /**
   * Releases the {@link GalleryGridView}s
   */
  private void releaseGrids() {
    // Either grid may never have been built, depending on which layout createContentView chose.
    if (this.embeddedGrid != null) {
      this.embeddedGrid.release();
    }
    if (this.recentGrid != null) {
      this.recentGrid.release();
    }
  }

  /* === GalleryPickListener === */

  /**
   * On picked image
   */
  @Override
  public final void onPicked(final String uri, final GalleryItem item) {
    // With a GalleryItem, the slide-show tile goes to selectSlideShow and any other tile is
    // rendered to a file. Without an item the uri string is used, and an empty uri returns early
    // and leaves the dialog open.
    if (item != null) {
      if (item.id == ImagePreference.SLIDE_SHOW_ID) {
        preference.selectSlideShow(item);
      } else {
        // Render the drawable to a cache file off the UI thread
        TaskRunner.schedule(null, GalleryGridView.getExecutor(),
                     new DrawableSaveTask(this, item), 0L);
      }
    } else {
      if (StringUtils.isEmpty(uri)) {
        return;
      }
      this.preference.handlePickResult(new Intent(null, Uri.parse(uri)));
    }
    // The dialog closes at once, even while a DrawableSaveTask is still rendering; that task
    // delivers its result through the preference later.
    dismiss();
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Every button is first passed to BaseDialog, and only the positive button adds behaviour
    // here.
    super.onClick(dialog, which);

    if (which == DialogInterface.BUTTON_POSITIVE) {
      this.preference.openGallery();
    }
  }

  @Override
  public final void onShow(final DialogInterface dialog) {
    // The host is told before super.onShow runs; on dismiss and cancel it is told after the
    // superclass call.
    this.preference.host.setDialogShowing(this.preference,
                              true);
    super.onShow(dialog);
  }

  @Override
  public final void onDismiss(final DialogInterface dialog) {
    super.onDismiss(dialog);
    this.preference.host.setDialogShowing(this.preference,
                              false);
    this.releaseGrids();
  }

  /**
   * Cancel repeats the host notification and grid release done in onDismiss.
   */
  @Override
  public final void onCancel(final DialogInterface dialog) {
    super.onCancel(dialog);
    this.preference.host.setDialogShowing(this.preference,
                              false);
    this.releaseGrids();
  }
}
