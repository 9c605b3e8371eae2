/*
 * Backs a list of crop modes with two parallel resource arrays: integer values turned into
 * Orientation constants, and display labels at the same index. getCount follows the mode array, so
 * the label array must be at least as long. Rows reuse convertView when one is given and must
 * inflate to a CropModeListItem, whose label and icon are filled from the position.
 */
package com.oblatia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblatia.wallpapers.utils.Orientation;

import unnamed.ArrayIds;
import unnamed.LayoutIds;

public final class CropModeAdapter extends BaseAdapter {

	public CropModeAdapter(Context context) {
		this.context = context;
		int[] values = context.getResources().getIntArray(ArrayIds.cropModeValues);

		labels = context.getResources().getStringArray(ArrayIds.cropModeNames);

		modes = new Orientation[values.length];
		for (int i = 0; i < values.length; i++) {
			modes[i] = Orientation.fromOrdinal(values[i]);
		}
	}

	private Context context;
	private Orientation[] modes;
	private String[] labels;

	@Override
	public int getCount() {
		return modes.length;
	}

	public Orientation getMode(int position) {
		return modes[position];
	}

	@Override
	public Object getItem(int position) {
		return modes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reverse lookup by identity; returns -1 when the mode is not in the list, e.g. a mode absent
	 * from the resource array.
	 */
	public int indexOfMode(Orientation mode) {
		for (int i = 0; i < modes.length; i++) {
			if (mode == modes[i]) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(LayoutIds.cropModeListItem,
					parent, false);
		}

		CropModeListItem listItem = (CropModeListItem) view;

		Orientation mode = modes[position];

		listItem.label.setText(labels[position]);
		listItem.icon.setBackgroundResource(mode.iconId);
		return view;
	}

}
