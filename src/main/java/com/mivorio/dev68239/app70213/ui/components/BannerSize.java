/*
 * Three banner sizes ordered from STANDARD to EXTRA_LARGE, with getEntries returning a list of
 * them built once from values().
 */
package com.mivorio.dev68239.app70213.ui.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BannerSize {
    STANDARD,
    LARGE,
    EXTRA_LARGE;

    private static final EnumEntries<BannerSize> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BannerSize> getEntries() {
        return $ENTRIES;
    }
}
