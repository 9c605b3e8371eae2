package com.oblatia.wallpapers.utils;

import unnamed.ProviderIds;

public enum Orientation {
    Universal(ProviderIds.universal),
    Portrait(ProviderIds.portrait),
    Landscape(ProviderIds.landscape),
    Custom(ProviderIds.custom);

    public final int iconId;

    Orientation(final int iconId) {
        this.iconId = iconId;
    }

    /**
     * Matches on ordinal, not on iconId. For example, 2 gives Landscape. Any unknown index falls
     * back to Universal.
     */
    public static Orientation fromOrdinal(final int i) {
        for (Orientation orientation : values()) {
            if (orientation.ordinal() == i)
                return orientation;
        }
        return Universal;
    }
}
