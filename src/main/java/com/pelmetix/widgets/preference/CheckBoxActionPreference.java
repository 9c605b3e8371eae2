package com.pelmetix.widgets.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmetix.lib.utils.AttributeReader;

import unnamed.Log2;

/**
 * A checkbox row with an extra action icon beside the box. A tap on the icon calls
 * {@link #onActionClick()}, which by default starts the action target: the custom
 * attribute "actionTarget", an activity class name or an intent action.
 */
public class CheckBoxActionPreference extends CheckBoxPreference implements View.OnClickListener {
  private static final String ACTION_TAG = "checkBoxAction";

  private Intent actionTarget;
  private int actionIcon;
  private boolean actionVisible;

  public CheckBoxActionPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    readTarget(context, attrs);
  }

  public CheckBoxActionPreference(final Context context, final AttributeSet attrs,
                                  final int defStyle) {
    super(context, attrs, defStyle);
    readTarget(context, attrs);
  }

  private void readTarget(final Context context, final AttributeSet attrs) {
    final String target = AttributeReader.read(context, attrs).getString("actionTarget");
    if (target != null) {
      try {
        actionTarget = new Intent(context, Class.forName(target));
      } catch (ClassNotFoundException e) {
        actionTarget = new Intent(target);
      }
    }
  }

  /**
   * @return the intent the action starts, or null
   */
  public Object getActionTarget() {
    return actionTarget;
  }

  public void setActionIcon(final int res) {
    actionIcon = res;
    notifyChanged();
  }

  public void setActionVisible(final boolean visible) {
    actionVisible = visible;
    notifyChanged();
  }

  /**
   * @return whether the action icon is shown
   */
  protected boolean isActionVisible() {
    return actionVisible;
  }

  /**
   * The action icon was tapped
   */
  protected void onActionClick() {
    if (actionTarget != null) {
      try {
        getContext().startActivity(actionTarget);
      } catch (RuntimeException e) {
        Log2.logException("CheckBoxActionPreference action", e);
      }
    }
  }

  @Override
  public void onClick(final View v) {
    onActionClick();
  }

  @Override
  protected View onCreateView(final ViewGroup parent) {
    final View view = super.onCreateView(parent);
    final ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
    final ImageView action = new ImageView(getContext());
    action.setTag(ACTION_TAG);
    action.setFocusable(false);
    if (frame != null) {
      frame.addView(action, 0);
    }
    return view;
  }

  @Override
  protected void onBindView(final View view) {
    super.onBindView(view);
    final ImageView action = (ImageView) view.findViewWithTag(ACTION_TAG);
    if (action != null) {
      action.setImageResource(actionIcon);
      action.setVisibility(isActionVisible() ? View.VISIBLE : View.GONE);
      action.setOnClickListener(this);
    }
  }
}
