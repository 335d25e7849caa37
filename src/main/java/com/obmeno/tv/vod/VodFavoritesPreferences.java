/*
 * Keeps the set of favourite VOD ids in private `SharedPreferences` as a string set. `getAll`
 * parses it into integers, `isFavorite` tests membership against a fresh read, and `toggle` adds
 * or removes one id and writes the whole set back with `apply`.
 */
package com.obmeno.tv.vod;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class VodFavoritesPreferences {
    private static final String PREFS_NAME = "vod_favorites_prefs";
    private static final String KEY_CHIDS = "favorite_vod_chids";

    public static final VodFavoritesPreferences INSTANCE = new VodFavoritesPreferences();

    private VodFavoritesPreferences() {}

    public final Set<Integer> getAll(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Mode 0 is private mode. Preferences are re-read on every call, so nothing is cached in
        // this object.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        Set<String> raw = prefs.getStringSet(KEY_CHIDS, SetsKt.emptySet());
        // Treats a null stored set like an empty one. For example, a stored set of "5", "abc" and
        // "12" yields {5, 12}.
        Iterable<String> iterable = raw == null ? SetsKt.emptySet() : raw;
        Collection<Integer> result = new ArrayList<Integer>();
        Iterator<String> iterator = iterable.iterator();

        // Stored ids that are not valid integers are skipped
        while (iterator.hasNext()) {
            String it = iterator.next();
            Intrinsics.checkNotNull(it);
            Integer intValue = StringsKt.toIntOrNull(it);
            if (intValue != null) {
                result.add(intValue);
            }
        }

        return CollectionsKt.toSet(result);
    }

    public final boolean isFavorite(Context context, int chid) {
        Intrinsics.checkNotNullParameter(context, "context");
        return getAll(context).contains(chid);
    }

    public final boolean toggle(Context context, int chid) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // Works on a mutable copy rather than the set read from preferences. Because the copy
        // comes from `getAll`, unparseable stored entries are dropped from storage on the next
        // toggle.
        Set<Integer> current = CollectionsKt.toMutableSet(getAll(context));
        // `add` returns false when the id was already present, so in that case the id is removed
        // instead. Toggling 5 on {5, 12} stores {"12"} and returns false.
        boolean nowFavorite = current.add(chid);
        if (!nowFavorite) {
            current.remove(chid);
        }

        SharedPreferences.Editor editor = prefs.edit();
        Collection<String> serialized = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(current, 10));

        for (Integer id : current) {
            String idText;
            idText = String.valueOf(id.intValue());
            serialized.add(idText);
        }

        Set<String> serializedList = CollectionsKt.toSet(serialized);
        // `apply` updates the in-memory preferences at once and writes to disk asynchronously. The
        // return value is true when the id is now a favourite.
        editor.putStringSet(KEY_CHIDS, serializedList).apply();
        return nowFavorite;
    }
}
