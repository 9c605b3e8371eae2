package com.pelmetix.lib.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A category whose rows collapse and expand when its header is tapped; single rows
 * can be hidden with {@link #setPreferenceVisible}. The list sees only the shown rows,
 * while the group keeps all of them (see {@link ExpandableGroup}).
 */
public class ExpandablePreferenceCategory extends PreferenceCategory implements ExpandableGroup {
  final PreferenceListModel model;
  /* The list showing this header, for the scroll after expanding */
  ListView listView;
  /* Set while a call from the model is running, so it reaches PreferenceGroup's own code */
  private boolean delegated;
  private boolean addResult;
  /* What refreshAll() runs over all children */
  private Runnable allChildrenTask;

  public ExpandablePreferenceCategory(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.model = new PreferenceListModel(context, attrs, this);
  }

  ExpandablePreferenceCategory(final Context context, final AttributeSet attrs,
                               final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.model = new PreferenceListModel(context, attrs, this);
  }

  /**
   * Shows or hides a single row of this category
   */
  public void setPreferenceVisible(final Preference preference, final boolean visible) {
    model.setPreferenceExpanded(preference, visible);
  }

  /* === PreferenceGroup, seen through the model === */

  @Override
  public boolean addPreference(final Preference preference) {
    model.addPreference(preference);
    return addResult;
  }

  @Override
  public int getPreferenceCount() {
    return model.getVisibleCount();
  }

  @Override
  public Preference getPreference(final int index) {
    return model.getVisiblePreference(index);
  }

  @Override
  public Preference findPreference(final CharSequence key) {
    if (delegated) {
      return super.findPreference(key);
    }
    delegated = true;
    try {
      return model.findPreference(key);
    } finally {
      delegated = false;
    }
  }

  @Override
  public boolean removePreference(final Preference preference) {
    if (delegated) {
      return super.removePreference(preference);
    }
    delegated = true;
    try {
      return model.removePreference(preference);
    } finally {
      delegated = false;
    }
  }

  @Override
  public void removeAll() {
    model.clearAll();
  }

  /* === ExpandableGroup === */

  @Override
  public void addPreferenceInternal(final Preference preference) {
    addResult = super.addPreference(preference);
  }

  @Override
  public Preference getPreferenceAt(final int index) {
    return super.getPreference(index);
  }

  @Override
  public int getCount() {
    return super.getPreferenceCount();
  }

  @Override
  public void refreshAll() {
    if (allChildrenTask != null) {
      allChildrenTask.run();
    }
  }

  /**
   * Re-flattens the list, so shown and hidden rows change
   */
  @Override
  public void notifyChanged() {
    notifyHierarchyChanged();
  }

  @Override
  public void onClear() {
    super.removeAll();
  }

  /**
   * Runs a PreferenceGroup call that walks the children over all of them, hidden ones too
   */
  private void runOnAllChildren(final Runnable task) {
    allChildrenTask = task;
    try {
      model.refresh();
    } finally {
      allChildrenTask = null;
    }
  }

  @Override
  protected void onAttachedToActivity() {
    runOnAllChildren(new Runnable() {
      @Override
      public void run() {
        ExpandablePreferenceCategory.super.onAttachedToActivity();
      }
    });
  }

  @Override
  protected void onPrepareForRemoval() {
    runOnAllChildren(new Runnable() {
      @Override
      public void run() {
        ExpandablePreferenceCategory.super.onPrepareForRemoval();
      }
    });
  }

  @Override
  protected void dispatchSaveInstanceState(final Bundle container) {
    runOnAllChildren(new Runnable() {
      @Override
      public void run() {
        ExpandablePreferenceCategory.super.dispatchSaveInstanceState(container);
      }
    });
  }

  @Override
  protected void dispatchRestoreInstanceState(final Bundle container) {
    runOnAllChildren(new Runnable() {
      @Override
      public void run() {
        ExpandablePreferenceCategory.super.dispatchRestoreInstanceState(container);
      }
    });
  }

  /* === The header === */

  /**
   * The header takes clicks, unlike a plain category's
   */
  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  protected void onClick() {
    model.expanded = !model.expanded;
    notifyChanged();
    if (listView != null) {
      listView.post(new PrefsScrollTask(this));
    }
  }

  @Override
  protected View onCreateView(final ViewGroup parent) {
    listView = parent instanceof ListView ? (ListView) parent : null;
    return super.onCreateView(parent);
  }

  @Override
  protected void onBindView(final View view) {
    super.onBindView(view);
    bindIndicator(view);
  }

  /**
   * Marks the title as collapsed or expanded
   */
  void bindIndicator(final View view) {
    final View title = view.findViewById(android.R.id.title);
    if (title instanceof TextView && getTitle() != null) {
      ((TextView) title).setText((model.expanded ? "\u25BE " : "\u25B8 ") + getTitle());
    }
  }
}
