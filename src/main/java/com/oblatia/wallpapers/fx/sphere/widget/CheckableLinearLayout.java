/*
 * A layout that can be checked. If it holds a child with the platform checkbox id, the checked
 * state is passed to that child; otherwise the layout shows the state by tinting its own
 * background.
 */
package com.oblatia.wallpapers.fx.sphere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private boolean checked;
	private Checkable checkBox;

	public CheckableLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up once after inflation; a layout without such a child leaves this null and uses
		// the background tint instead.
		checkBox = (Checkable) findViewById(android.R.id.checkbox);
	}

	@Override
	public void setChecked(final boolean checked) {
		// The checked state is drawn as a translucent ARGB background colour, and 0 clears it to
		// transparent.
		if (checkBox == null)
			setBackgroundColor(checked ? 0x400099cc : 0);
		else
			checkBox.setChecked(checked);
		// The flag is kept here in both cases, so isChecked answers from it and not from the
		// child.
		this.checked = checked;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
}
