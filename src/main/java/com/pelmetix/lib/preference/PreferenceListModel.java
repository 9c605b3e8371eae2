/*
 * Keeps the child list for an ExpandableGroup preference and tracks which children are shown, so
 * collapsing hides rows. Each child is held in items and mapped by its preference. A child is also
 * placed in visibleItems when it is visible and not a HiddenPreference, and additions, removals
 * and clears are passed on to the owner. needsRefresh defers rebuilding visibleItems until
 * getVisibleCount is called. While refresh runs, delegating sends count and index calls straight
 * to the owner.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.WeakHashMap;

import com.pelmetix.lib.utils.AttributeReader;
import tiny.lib.misc.utils.StringUtils;

/**
 * A common model for {@link ExpandableGroup} {@link Preference Preferences}
 */
final class PreferenceListModel {
  /* All children of this group regardless of state */
  private final ArrayList<PreferenceNode> items = new ArrayList<PreferenceNode>();
  /* Only active children */
  private final ArrayList<PreferenceNode> visibleItems = new ArrayList<PreferenceNode>();

  /* Child mappings */
  private final WeakHashMap<Preference, PreferenceNode> itemsByPreference =
                                                 new WeakHashMap<Preference, PreferenceNode>();

  private final ExpandableGroup owner;
  private final Preference preference;
  /**
   * Set when an expandable child is added, because that child's visibility is read from the child
   * itself rather than stored here. It is never cleared, so from then on every getVisibleCount
   * call rebuilds visibleItems.
   */
  private boolean needsRefresh = false;
  /**
   * True only for the length of refresh(); while it is set, getVisibleCount and
   * getVisiblePreference answer with the owner's own count and items.
   */
  private boolean delegating = false;

  protected boolean expanded = true;

  public PreferenceListModel(final Context context, final AttributeSet attrs,
                             final ExpandableGroup owner) {
    this.owner = owner;
    // The owner must also be a Preference, or this cast throws ClassCastException.
    this.preference = (Preference) owner;

    // Without attributes the group starts expanded. With attributes, a missing "expanded"
    // attribute reads as false, so an XML-declared group starts collapsed unless it sets the
    // attribute.
    if (attrs != null) {
      this.expanded = AttributeReader.getBoolean(context, attrs,
                           "http://schemas.android.com/apk/lib/com.pelmetix.lib",
                           "expanded", false);
    }
  }

  /**
   * @return number of visible items in this group, 0 while collapsed
   */
  public final int getVisibleCount() {
    // Delegation is checked before the expanded state, so a collapsed group still reports the
    // owner's count during refresh.
    if (this.delegating) {
      return this.owner.getCount();
    } else
    if (this.expanded) {
      if (this.needsRefresh) {
        refreshVisible();
      }
      return this.visibleItems.size();
    } else {
      return 0;
    }
  }

  /**
   * Refresches the visibleItems list
   */
  private void refreshVisible() {
    // Rebuilt from scratch in items order, so visible rows keep their original relative order.
    this.visibleItems.clear();
    for (final PreferenceNode node : this.items) {
      if (node.isVisible() && !(node.preference instanceof HiddenPreference)) {
        this.visibleItems.add(node);
      }
    }
  }

  /**
   * @return number of direct {@link PreferenceNode}s in this group
   */
  public final int getItemCount() {
    return this.items.size();
  }

  /**
   * @return {@link Preference} at index i
   */
  public final Preference getItem(final int index) {
    // The index counts every child, including hidden and collapsed ones.
    return this.items.get(index).preference;
  }

  /**
   * @return {@link Preference} at index i counting only
   *         Visible ones
   */
  public final Preference getVisiblePreference(final int index) {
    // Outside delegation the index must be below the count from getVisibleCount, which is the call
    // that triggers any pending rebuild.
    return delegating ? owner.getPreferenceAt(index) :
                        this.visibleItems.get(index).preference;
  }

  /**
   * Adds a preference node
   */
  public final void addPreference(final Preference preference) {
    final PreferenceNode node = new PreferenceNode(preference);
    this.items.add(node);
    this.itemsByPreference.put(preference, node);

    if (node.expandable) {
      this.needsRefresh = true;
    }

    // A non-expandable child always starts visible, so it is listed at once; an expandable child
    // is listed only if its own isVisible reports true.
    if (!(preference instanceof HiddenPreference)) {
      // Only non-hidden, visible nodes are listed right away
      if (node.isVisible()) {
        this.visibleItems.add(node);
      }
    }

    // The owner receives the preference last, after the model's own bookkeeping is done.
    owner.addPreferenceInternal(preference);
  }

  /**
   * Find by preference key
   */
  public final Preference findPreference(final CharSequence key) {
    Preference preference = null;
    if (key != null) {
      final String k = key.toString();
      for (final PreferenceNode node : this.items) {
        Preference p = node.preference;
        // A direct key match among the children wins first; otherwise nested groups are searched,
        // and the first hit in items order is returned.
        if (p.hasKey() && StringUtils.equal(p.getKey(),k)) {
          preference = p;
          break;
        } else
        if (p instanceof PreferenceGroup) {
          final Preference desired =
                           ((PreferenceGroup) p).findPreference(k);
          if (desired != null) {
            preference = desired;
            break;
          }
        }
      }

      // The owner's lookup is tried only when no child matched. A null key returns null without
      // asking the owner.
      if (preference == null) {
        preference = this.owner.findPreference(key);
      }
    }
    return preference;
  }

  /**
   * Refresches all preferences
   */
  public final void refresh() {
    try {
      this.delegating = true;
      this.owner.refreshAll();
    } finally {
      // The flag is reset in finally, so an exception in refreshAll cannot leave the model
      // delegating.
      this.delegating = false;
    }
  }

  /**
   * Removes a preference
   * @return success
   */
  public final boolean removePreference(final Preference preference) {
    final PreferenceNode node = this.itemsByPreference.get(preference);
    if (node != null) {
      this.items.remove(node);
      this.visibleItems.remove(node);
      this.itemsByPreference.remove(preference);
    }
    // A preference not tracked here is still passed to the owner, and the owner's result is
    // returned either way.
    return this.owner.removePreference(preference);
  }

  /**
   * Removes all in-memory preference nodes and lets the owner clear itself
   */
  public final void clearAll() {
    this.items.clear();
    this.visibleItems.clear();
    this.itemsByPreference.clear();
    this.owner.onClear();
  }

  /**
   * Propgates the listeners into this preference tree
   */
  public final void propagateListeners() {
    // Only a collapsed group pushes its listeners down. Each descendant gets the group's click and
    // change listeners only where it has none, so listeners already set are kept.
    if (!this.expanded) {
      final Preference.OnPreferenceClickListener onClickListener =
                                                 preference.getOnPreferenceClickListener();
      final Preference.OnPreferenceChangeListener onValueChangeListener =
                                                  preference.getOnPreferenceChangeListener();

      // Propagate
      for (final Preference pref :
                      PreferenceTraversal.iterate(this.preference)) {
       if (onClickListener != null &&
           pref.getOnPreferenceClickListener() == null) {
         pref.setOnPreferenceClickListener(onClickListener);
       }
       if (onValueChangeListener != null &&
           pref.getOnPreferenceChangeListener() == null) {
         pref.setOnPreferenceChangeListener(onValueChangeListener);
       }
      }
    }
  }

  /**
   * Sets expand state of specified preference
   */
  public final void setPreferenceExpanded(final Preference preference,
                                          final boolean isExpanded) {
    final PreferenceNode node = this.itemsByPreference.get(preference);
    if (node != null) {
      // setVisible returns the old flag, so work happens only when the state actually changes.
      // Collapsing a visible child removes just that node, while expanding rebuilds the whole list
      // to restore order. When needsRefresh is set, the list is left for getVisibleCount to
      // rebuild.
      if (node.setVisible(isExpanded) != isExpanded) {
        if (!this.needsRefresh) {
          if (!isExpanded) {
            this.visibleItems.remove(node);
          } else {
            refreshVisible();
          }
        }
        this.owner.notifyChanged();
      }
    }
  }
}
