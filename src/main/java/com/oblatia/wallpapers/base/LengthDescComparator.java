/*
 * Orders strings from longest to shortest, breaking ties by natural order.
 */
package com.oblatia.wallpapers.base;

import java.util.Comparator;

final class LengthDescComparator implements Comparator<String> {

    final App app;

    LengthDescComparator(App app) {
        this.app = app;
    }

    @Override
    public final int compare(String lhs, String rhs) {
        int len1 = lhs.length();
        int len2 = rhs.length();
        // Lengths are never negative, so the difference cannot overflow; "abc" against "de" gives
        // 2 − 3 = −1, putting "abc" first.
        int result = len2 - len1;

        if (result == 0) {
            result = lhs.compareTo(rhs);
        }
        return result;
    }

}
