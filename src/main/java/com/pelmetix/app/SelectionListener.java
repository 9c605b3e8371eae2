package com.pelmetix.app;

import java.util.Set;

/**
 * Reports the set of selected keys of a selection UI
 */
public interface SelectionListener {
  void onSelectionChanged(Set selection);
}
