/*
 * Lists the seven kinds a gateway error can be classified as. getEntries exposes them through a
 * Kotlin EnumEntries list that is built once from values().
 */
package com.vellerix;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Classificação do erro reportado pelo gateway.
 */
public enum GwErrorKind {

    AUTH,
    ACCOUNT_LIMIT,
    NOT_FOUND,
    BAD_KEY,
    UNREACHABLE,
    INTEGRITY,
    RATE_LIMITED;

    public static EnumEntries<GwErrorKind> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries<GwErrorKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

}
