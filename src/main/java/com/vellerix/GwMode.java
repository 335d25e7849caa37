/*
 * Two transport modes, direct or mesh. getEntries returns them in declaration order from a list
 * built once.
 */
package com.vellerix;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Modo de transporte da transmissão.
 */
public enum GwMode {

    DIRECT,
    MESH;

    public static EnumEntries<GwMode> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries<GwMode> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
