/*
 * Adapts adapter-view item clicks into calls on the horizontal list preference, passing the
 * clicked list view together with the clicked position.
 */
package com.oblatia.preference;

import android.view.View;
import android.widget.AdapterView;

import com.pelmetix.widgets.HorizontalListView;

final class HorizontalListItemClickListener implements AdapterView.OnItemClickListener {
    final HorizontalListPreference listPreference;

    HorizontalListItemClickListener(HorizontalListPreference preference) {
        this.listPreference = preference;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The parent is cast to HorizontalListView, so attaching this listener to any other
        // adapter view throws.
        listPreference.onItemSelected((HorizontalListView) parent, position);
    }
}
