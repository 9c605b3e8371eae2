/*
 * Backs the pack list with PackRegistry's pack list. Each row shows a pack title, and its summary
 * and icon too when no details pane is present. Positions map straight to list indexes, so
 * getItem, getPack and indexOf agree.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import com.oblatia.wallpapers.fx.sphere.themes.PackInfo;
import com.oblatia.wallpapers.fx.sphere.themes.PackRegistry;

import unnamed.LayoutIds;

final class PackListAdapter extends BaseAdapter {

    final PacksListFragment fragment;
    Context context;

    @Override
    public final Object getItem(int position) {
        return getPack(position);
    }

    List packs;
    boolean showPreviews;

    public PackListAdapter(PacksListFragment fragment, Context context) {
        packs = PackRegistry.getPacks();
        this.fragment = fragment;
        this.context = context;
        // Fixed when the adapter is built. With a details pane, rows use the compact layout and
        // skip the summary and icon.
        showPreviews = !fragment.paneHost.hasDetailsPane();
    }

    @Override
    public final int getCount() {
        return packs.size();
    }

    public final PackInfo getPack(int position) {
        return (PackInfo) packs.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PackInfo pack = (PackInfo) packs.get(position);
        int layout = showPreviews ? LayoutIds.packListItem : LayoutIds.packListItemCompact;
        // Reuses convertView when given, otherwise inflates the chosen layout into a new holder.
        PacksListFragment.Holder holder = (PacksListFragment.Holder) PacksListFragment.Holder.inflateHolder(PacksListFragment.Holder.class, convertView, context, parent, layout);

        holder.titleView.setText(pack.getTitle());
        if (showPreviews) {
            holder.summaryView.setText(pack.getSummary());
            holder.iconView.setImageResource(pack.getIconRes());
        }

        return holder.rootView;
    }

    /**
     * Returns -1 when the pack is not in the list, as List.indexOf does.
     */
    public final int indexOf(PackInfo pack) {
        return packs.indexOf(pack);
    }
}
