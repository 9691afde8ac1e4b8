package com.mivorio.dev68239.app70213.ui.components;

import kotlin.enums.a_2;

/**
 * Sizes are declared in ascending order, and getEntries() returns them in this order.
 */
public enum BannerSize {
    STANDARD,
    LARGE,
    EXTRA_LARGE;

    /**
     * Built once from values() so every getEntries() call shares one list instead of copying the
     * array.
     */
    private static final e0.a_2 $ENTRIES = a_2.a(values());

    public static e0.a_2 getEntries() {
        return $ENTRIES;
    }
}
