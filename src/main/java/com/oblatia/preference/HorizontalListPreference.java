/*
 * Keeps a string value chosen from parallel arrays: entries are the visible labels, and
 * entryValues are the stored strings, which fall back to the entries when no values array is
 * given. The view is the standard row with a HorizontalListView appended below it. Binding fills
 * that list, selects the position of the current value and routes taps through
 * HorizontalListItemClickListener to onItemSelected, which persists the value.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.pelmetix.widgets.HorizontalListView;

import tiny.lib.misc.utils.StringUtils;

/**
 * A row with a sideways list of android:entries; a tap stores the matching
 * android:entryValues item once the change listener accepts it.
 */
public class HorizontalListPreference extends Preference {
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;

    public HorizontalListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.entries, android.R.attr.entryValues });
        entries = a.getTextArray(0);
        // 0 when the attribute is absent, which keeps entryValues equal to entries.
        int valuesId = a.getResourceId(1, 0);
        a.recycle();
        if (entries == null) {
            entries = new CharSequence[0];
        }
        entryValues = entries;
        if (valuesId != 0) {
            // A string or integer array: each item as text
            TypedArray values = context.getResources().obtainTypedArray(valuesId);
            entryValues = new CharSequence[values.length()];
            for (int i = 0; i < entryValues.length; i++) {
                entryValues[i] = values.getString(i);
            }
            values.recycle();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is read as text, matching the string this preference persists.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, it reads the persisted string and uses the default when nothing is
        // stored.
        value = restoreValue ? getPersistedString((String) defaultValue) : (String) defaultValue;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // The inherited row must stay child 0 and the list child 1, because onBindView finds the
        // list by that index.
        row.addView(super.onCreateView(parent));
        row.addView(new HorizontalListView(getContext(), null),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        HorizontalListView list = (HorizontalListView) ((ViewGroup) view).getChildAt(1);
        list.setOnItemClickListener(new HorizontalListItemClickListener(this));
        list.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_1, entries));
        // -1 when the value matches no item.
        list.setSelection(indexOfValue());
    }

    /**
     * Returns the index of the first entryValues item equal to the current value, compared as
     * text; value "2" with values {"1", "2"} gives 1.
     */
    private int indexOfValue() {
        for (int i = 0; i < entryValues.length; i++) {
            if (StringUtils.equal(entryValues[i].toString(), value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An entry was tapped: its value is stored if the change listener accepts it.
     */
    void onItemSelected(HorizontalListView view, int position) {
        String newValue = entryValues[position].toString();
        if (callChangeListener(newValue)) {
            value = newValue;
            persistString(newValue);
            // The selection moves only after the listener accepts; a rejected tap leaves the
            // value, the stored string and the selection unchanged.
            view.setSelection(position);
        }
    }
}
