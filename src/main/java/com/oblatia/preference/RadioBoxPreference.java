/*
 * Checkbox preference that behaves as a radio button: boxes with the same group name under the
 * same PreferenceManager exclude each other. Checking one unchecks every other member of its
 * group, and a click on a box that is already checked does nothing, so a click never clears the
 * selection.
 */
package com.oblatia.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.pelmetix.lib.utils.AttributeReader;

import java.util.Iterator;

import unnamed.LayoutIds;

public class RadioBoxPreference extends CheckBoxPreference {
    /**
     * Shared by all instances; groups are kept separately for each PreferenceManager.
     */
    static RadioGroupRegistry groups = new RadioGroupRegistry();
    private String groupName;

    public RadioBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(LayoutIds.radioBoxWidget);
        groupName = AttributeReader.read(context, attrs).getString("group");
        // Boxes without a group attribute all share one default group.
        if (groupName == null) {
            groupName = "default_group";
        }
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        // Joins the group before the base attach, which can restore the checked state and so call
        // setChecked with the group already filled.
        groups.getGroup(manager, groupName).add(this);
        super.onAttachedToHierarchy(manager);
    }

    @Override
    protected void onClick() {
        if (!isChecked()) {
            super.onClick();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            RadioGroup group = groups.getGroup(getPreferenceManager(), groupName);
            Iterator<RadioBoxPreference> it = group.iterate();
            while (it.hasNext()) {
                RadioBoxPreference preference = it.next();
                if (preference != this) {
                    preference.setChecked(false);
                }
            }
        }
        super.setChecked(checked);
    }
}
