package com.pelmetix.lib.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.Log2;

/**
 * Walks preference trees, and helps the preferences of one {@link PreferenceManager}:
 * their activity, request codes, activity results (the settings activity forwards them
 * to {@link #dispatchActivityResult}), shared-preference listening and open dialogs.
 * The manager's own methods for these are hidden, so they are called by reflection.
 */
public final class PreferenceTraversal implements SharedPreferences.OnSharedPreferenceChangeListener {
  private static final Map<PreferenceManager, PreferenceTraversal> helpers =
                                      new WeakHashMap<PreferenceManager, PreferenceTraversal>();

  private final WeakReference<PreferenceManager> manager;
  private final List<PreferenceManager.OnActivityResultListener> resultListeners =
                                      new ArrayList<PreferenceManager.OnActivityResultListener>();
  private final List<SharedPrefsListener> prefsListeners = new ArrayList<SharedPrefsListener>();
  private final List<Preference> showingDialogs = new ArrayList<Preference>();
  private boolean destroyListening;
  private int requestCode = 100;

  private PreferenceTraversal(final PreferenceManager manager) {
    this.manager = new WeakReference<PreferenceManager>(manager);
  }

  /**
   * @return the helper of the manager, the same one on every call
   */
  public static PreferenceTraversal of(final PreferenceManager manager) {
    synchronized (helpers) {
      PreferenceTraversal helper = helpers.get(manager);
      if (helper == null) {
        helper = new PreferenceTraversal(manager);
        helpers.put(manager, helper);
      }
      return helper;
    }
  }

  /**
   * Same as {@link #of(PreferenceManager)}
   */
  public static PreferenceTraversal from(final PreferenceManager manager) {
    return of(manager);
  }

  /**
   * @return every preference of the activity's screen, at any depth
   */
  public static Iterable<Preference> traverse(final Activity activity) {
    final PreferenceGroup screen = activity instanceof PreferenceActivity ?
                  ((PreferenceActivity) activity).getPreferenceScreen() : null;
    return screen == null ? Collections.<Preference>emptyList() : iterate(screen);
  }

  /**
   * @return all descendants of root, hidden children of an {@link ExpandableGroup} included
   */
  public static Iterable<Preference> iterate(final Preference root) {
    final List<Preference> result = new ArrayList<Preference>();
    collect(root, result);
    return result;
  }

  private static void collect(final Preference parent, final List<Preference> result) {
    if (parent instanceof ExpandableGroup) {
      final ExpandableGroup group = (ExpandableGroup) parent;
      for (int i = 0; i < group.getCount(); i++) {
        result.add(group.getPreferenceAt(i));
        collect(group.getPreferenceAt(i), result);
      }
    } else if (parent instanceof PreferenceGroup) {
      final PreferenceGroup group = (PreferenceGroup) parent;
      for (int i = 0; i < group.getPreferenceCount(); i++) {
        result.add(group.getPreference(i));
        collect(group.getPreference(i), result);
      }
    }
  }

  /**
   * @return the activity hosting the preference, null when it is detached
   */
  public static Context getContext(final Preference preference) {
    final PreferenceManager pm = preference.getPreferenceManager();
    final Activity activity = pm == null ? null : of(pm).getActivity();
    if (activity != null) {
      return activity;
    }
    return pm != null && preference.getContext() instanceof Activity ? preference.getContext() : null;
  }

  /**
   * @return the activity hosting the preference, or fallback when it is detached
   */
  public static Context getContext(final Preference preference, final Context fallback) {
    final Context context = getContext(preference);
    return context != null ? context : fallback;
  }

  private Object call(final String name, final Class type, final Object arg) {
    final PreferenceManager pm = manager.get();
    if (pm == null) {
      return null;
    }
    try {
      final Method method = type == null ? PreferenceManager.class.getDeclaredMethod(name) :
                                           PreferenceManager.class.getDeclaredMethod(name, type);
      method.setAccessible(true);
      return type == null ? method.invoke(pm) : method.invoke(pm, arg);
    } catch (Exception e) {
      Log2.logException("PreferenceManager." + name, e);
      return null;
    }
  }

  /**
   * @return the manager's activity
   */
  public Activity getActivity() {
    return (Activity) call("getActivity", null, null);
  }

  /**
   * @return a request code no other preference of the manager uses
   */
  public int nextRequestCode() {
    final Object code = call("getNextRequestCode", null, null);
    return code != null ? ((Integer) code).intValue() : requestCode++;
  }

  /**
   * Adds a listener for the results {@link #dispatchActivityResult} hands on
   */
  public void addOnActivityResultListener(final PreferenceManager.OnActivityResultListener l) {
    synchronized (resultListeners) {
      if (!resultListeners.contains(l)) {
        resultListeners.add(l);
      }
    }
  }

  /**
   * Hands an activity result to the listeners until one takes it
   * @return whether a listener took it
   */
  public boolean dispatchActivityResult(final int requestCode, final int resultCode,
                                        final Intent data) {
    final List<PreferenceManager.OnActivityResultListener> listeners;
    synchronized (resultListeners) {
      listeners = new ArrayList<PreferenceManager.OnActivityResultListener>(resultListeners);
    }
    for (final PreferenceManager.OnActivityResultListener l : listeners) {
      if (l.onActivityResult(requestCode, resultCode, data)) {
        return true;
      }
    }
    return false;
  }

  /**
   * While on, the listener applies the shared preferences after each change
   */
  public void setListening(final SharedPrefsListener listener, final boolean listening) {
    final PreferenceManager pm = manager.get();
    if (pm == null) {
      return;
    }
    final boolean wasEmpty = prefsListeners.isEmpty();
    prefsListeners.remove(listener);
    if (listening) {
      prefsListeners.add(listener);
    }
    if (wasEmpty && !prefsListeners.isEmpty()) {
      pm.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    } else if (!wasEmpty && prefsListeners.isEmpty()) {
      pm.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
  }

  @Override
  public void onSharedPreferenceChanged(final SharedPreferences sp, final String key) {
    for (final SharedPrefsListener l : new ArrayList<SharedPrefsListener>(prefsListeners)) {
      l.applySharedPreferences(sp);
    }
  }

  /**
   * Records that the preference shows a dialog; when the activity is destroyed, a
   * preference that is an {@link PreferenceManager.OnActivityDestroyListener} is told
   */
  public void setDialogShowing(final Preference preference, final boolean showing) {
    showingDialogs.remove(preference);
    if (showing) {
      showingDialogs.add(preference);
      if (!destroyListening) {
        destroyListening = true;
        call("registerOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class,
             new ActivityDestroyListener(this));
      }
    }
  }

  /**
   * The activity is destroyed: the preferences close their dialogs
   */
  void onActivityDestroy() {
    for (final Preference p : new ArrayList<Preference>(showingDialogs)) {
      if (p instanceof PreferenceManager.OnActivityDestroyListener) {
        ((PreferenceManager.OnActivityDestroyListener) p).onActivityDestroy();
      }
    }
    showingDialogs.clear();
  }

  /**
   * Tells the helper that its activity is destroyed
   */
  private static final class ActivityDestroyListener
                               implements PreferenceManager.OnActivityDestroyListener {
    private final PreferenceTraversal helper;

    ActivityDestroyListener(final PreferenceTraversal helper) {
      this.helper = helper;
    }

    @Override
    public void onActivityDestroy() {
      helper.onActivityDestroy();
    }
  }
}
