/*
 * Looks up radio groups by PreferenceManager and group name, creating the per-manager map and the
 * group on first request, so repeated calls with the same pair return the same RadioGroup.
 */
package com.oblatia.preference;

import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.WeakHashMap;

final class RadioGroupRegistry {
    /**
     * Weak keys let a manager's groups be dropped once the manager is no longer referenced.
     */
    private WeakHashMap groupsByManager = new WeakHashMap();

    public final RadioGroup getGroup(PreferenceManager manager, String name) {
        HashMap groupsByName = (HashMap) groupsByManager.get(manager);
        if (groupsByName == null) {
            groupsByName = new HashMap();
            groupsByManager.put(manager, groupsByName);
        }
        RadioGroup group = (RadioGroup) groupsByName.get(name);
        if (group == null) {
            group = new RadioGroup();
            groupsByName.put(name, group);
        }
        return group;
    }
}
