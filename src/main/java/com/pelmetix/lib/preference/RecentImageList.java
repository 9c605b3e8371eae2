package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The image URIs picked last for one {@link ImagePreference}, newest first,
 * kept in the shared preferences file "recent_images"
 */
final class RecentImageList {
  private static final int MAX_ITEMS = 12;

  private final SharedPreferences prefs;
  private final String key;
  private final List<String> items = new ArrayList<String>();

  RecentImageList(final Context context, final String key) {
    this.prefs = context.getSharedPreferences("recent_images", Context.MODE_PRIVATE);
    this.key = key == null ? "images" : key;
    final String stored = prefs.getString(this.key, null);
    if (!TextUtils.isEmpty(stored)) {
      items.addAll(Arrays.asList(stored.split("\n")));
    }
  }

  /**
   * Puts the URI first; the oldest ones drop out
   */
  void add(final String uri) {
    items.remove(uri);
    items.add(0, uri);
    while (items.size() > MAX_ITEMS) {
      items.remove(items.size() - 1);
    }
  }

  void save() {
    prefs.edit().putString(key, TextUtils.join("\n", items)).apply();
  }

  /**
   * @return the URIs, newest first
   */
  List getItems() {
    return items;
  }
}
