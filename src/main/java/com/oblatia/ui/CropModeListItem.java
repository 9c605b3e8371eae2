package com.oblatia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.Ids;

/**
 * Row of the crop mode list (layout crop_mode_list_item): the mode's icon and name.
 */
public class CropModeListItem extends LinearLayout {

    TextView label;
    View icon;

    public CropModeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        label = (TextView) findViewById(Ids.title);
        icon = findViewById(Ids.icon);
    }
}
