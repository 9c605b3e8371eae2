/*
 * Supplies the rows of a slideshow list from SlideshowListEntry items, each either a folder of
 * images or a theme pack. getView gets a row holder and fills its title, summary and preview from
 * whichever of the two the entry carries, then returns the holder's root view.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import com.oblatia.wallpapers.fx.sphere.themes.PackUtils;

import tiny.lib.misc.LibContext;

import unnamed.Layouts;
import unnamed.Strings;

final class SlideshowAdapter extends BaseAdapter {

    final SlideshowFragment fragment;

    private ArrayList items;
    private LayoutInflater inflater;

    public SlideshowAdapter(SlideshowFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.context);
        this.items = items;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getItem(int i) {
        return getSlide(i);
    }

    public final SlideshowListEntry getSlide(int i) {
        // The cast fails if the list holds anything other than SlideshowListEntry, and an index
        // outside 0..size-1 throws from ArrayList.get.
        return (SlideshowListEntry) items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The recycled view, which may be null, goes to Holder.obtain with the inflater, parent
        // and layout id, and the holder it returns is filled below.
        SlideshowFragment.Holder holder = (SlideshowFragment.Holder) SlideshowFragment.Holder.obtain(SlideshowFragment.Holder.class, view, inflater, viewGroup, Layouts.slideshowItem);

        SlideshowListEntry slide = getSlide(i);

        // A non-null folder wins over the pack in title, summary and preview alike, so an entry
        // carrying both is shown as a folder.
        holder.titleView.setText(slide.folder != null ? slide.folder.name : slide.pack.getTitle());
        // Both cases use one summary string: a folder supplies its title and image count, a pack
        // supplies the path of its pack file and its image value.
        holder.summaryView.setText(slide.folder != null ? LibContext.getString(Strings.slideshowSummary, slide.folder.title, Integer.valueOf(slide.folder.imageCount)) : LibContext.getString(Strings.slideshowSummary, PackUtils.packFile(slide.pack).getPath(), slide.pack.getImages()));
        // Folder previews are loaded by file path through PreviewImageFrame, while pack previews
        // show the pack's icon resource at once.
        if (slide.folder != null)
            holder.previewFrame.setImagePath(slide.folder.firstFilePath);
        else
            holder.previewFrame.setImageResource(slide.pack.getIconRes());

        return holder.root;

    }
}
