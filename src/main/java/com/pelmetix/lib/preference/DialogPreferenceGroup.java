package com.pelmetix.lib.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A group that is never listed in its {@link ExpandableGroup}: its children are shown in a
 * dialog by {@link #showDialog()} alone
 */
public class DialogPreferenceGroup extends PreferenceGroup implements ExpandablePreference {

  public DialogPreferenceGroup(final Context context, final AttributeSet attrs) {
    super(context, attrs, android.R.attr.preferenceStyle);
  }

  @Override
  public boolean isVisible() {
    return false;
  }

  /**
   * Shows the children in a dialog
   */
  public void showDialog() {
    final Context context = PreferenceTraversal.getContext(this, getContext());
    final ListView list = new ListView(context);
    final ChildAdapter adapter = new ChildAdapter(this);
    list.setAdapter(adapter);
    list.setOnItemClickListener(adapter);
    new AlertDialog.Builder(context)
        .setTitle(getTitle())
        .setView(list)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }

  /**
   * Lists the group's children; a tap clicks the child
   */
  private static final class ChildAdapter extends BaseAdapter
                                           implements AdapterView.OnItemClickListener {
    private final DialogPreferenceGroup group;

    ChildAdapter(final DialogPreferenceGroup group) {
      this.group = group;
    }

    @Override
    public int getCount() {
      return group.getPreferenceCount();
    }

    @Override
    public Object getItem(final int position) {
      return group.getPreference(position);
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
      // Children have different layouts, so no view is reused
      return group.getPreference(position).getView(null, parent);
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position,
                            final long id) {
      group.getPreference(position).performClick(null);
      notifyDataSetChanged();
    }
  }
}
