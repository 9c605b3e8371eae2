package com.pelmetix.lib.preference;

import android.preference.Preference;

/**
 * Internal bookkeeping class for {@link Preference Preferences},
 * denotes visibility of the preference within the {@link ExpandableGroup}
 */
final class PreferenceNode {
  public final Preference preference;
  public final ExpandablePreference group;
  public final boolean expandable;
  private boolean visible;

  public PreferenceNode(final Preference pref) {
    this.preference = pref;
    // For an ExpandablePreference, visibility comes from the group itself and the stored flag is
    // not used.
    this.group = pref instanceof ExpandablePreference ? (ExpandablePreference) pref : null;
    this.expandable = this.group != null;
    this.visible = true;
  }

  /**
   * @return Visibility state
   */
  public final boolean isVisible() {
    return !this.expandable ? this.visible : this.group.isVisible();
  }

  /**
   * Sets preference visibility
   * @return the old value
   */
  public final boolean setVisible(final boolean isVisible) {
    // Returns the previous stored flag, even for expandable nodes whose isVisible() ignores it.
    final boolean visible = this.visible;
    this.visible = isVisible;
    return visible;
  }
}
