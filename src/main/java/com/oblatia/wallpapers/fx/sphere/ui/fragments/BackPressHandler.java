package com.oblatia.wallpapers.fx.sphere.ui.fragments;

/**
 * Implemented by details fragments that may consume the back key before their host does.
 */
public interface BackPressHandler {

	/**
	 * @return true if back press is not propagated to superclass or false otherwise
	 */
	boolean handleBackPress();
}
