package com.vellerix;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Estado do ciclo de vida do player.
 */
public enum GwState {

    OPENING,
    /**
     * Reproduzindo.
     */
    PLAYING,
    RECONNECTING,
    /**
     * Encerrou com erro.
     */
    ERROR,
    /**
     * Parado.
     */
    CLOSED;

    /**
     * Entries follow declaration order, from OPENING to CLOSED; reordering also changes ordinals.
     */
    public static EnumEntries<GwState> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries<GwState> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
