/*
 * Holds the members of one radio group in a set backed by a WeakHashMap, so preferences that are
 * no longer referenced elsewhere drop out of the group.
 */
package com.oblatia.preference;

import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.SetUtils;

final class RadioGroup {
    private final Set members;

    public RadioGroup() {
        members = SetUtils.fromMap(new WeakHashMap());
    }

    public final void add(RadioBoxPreference preference) {
        members.add(preference);
    }

    public final Iterator iterate() {
        return members.iterator();
    }
}
