/*
 * Five labels that MovieHighlightKt.highlight chooses among; getEntries returns an EnumEntries
 * list built once from values(), in declaration order.
 */
package com.obmeno.tv.vod;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Per-movie editorial label.
 */
public enum MovieHighlight {
    TRENDING,
    HOT,
    BLOCKBUSTER,
    ACCLAIMED,
    NEW_RELEASE;

    private static final EnumEntries<MovieHighlight> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<MovieHighlight> getEntries() {
        return $ENTRIES;
    }
}
