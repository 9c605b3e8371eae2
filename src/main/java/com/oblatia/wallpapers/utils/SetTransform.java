/*
 * Single-method interface that maps one Set to another Set.
 */
package com.oblatia.wallpapers.utils;

import java.util.Set;

public interface SetTransform {
    Set transform(Set set);
}
