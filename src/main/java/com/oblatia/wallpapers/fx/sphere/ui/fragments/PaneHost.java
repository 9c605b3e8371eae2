/*
 * Lets fragments ask their host activity how details are shown.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

public interface PaneHost {

	boolean hasDetailsPane();

	boolean isDetailsActivity();
}
