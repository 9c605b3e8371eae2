package com.pelmetix.lib.preference;

/**
 * A child of an {@link ExpandableGroup} that reports its own visibility
 */
public interface ExpandablePreference {
  /**
   * @return whether the preference is listed in its group
   */
  boolean isVisible();
}
