package com.obmeno.tv.network;

import G3.Intrinsics;

import O3.StringsKt;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import u3.CollectionsKt;

public final class HistoryPreferences {
    public static final HistoryPreferences INSTANCE = new HistoryPreferences();
    private static final String PREFS_NAME = "history_prefs";
    private static final String KEY_CHIDS = "history_chids_ordered";
    private static final int MAX_ENTRIES = 15;

    private HistoryPreferences() {
    }

    public final List<Integer> getAll(Context context) {
        Intrinsics.e(context, "context");
        String string = context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_CHIDS, null);
        if (string == null) {
            string = "";
        }
        Iterable parts = StringsKt.q0(string, new String[]{","}, false, 0, 6, null);
        ArrayList<Integer> arrayList = new ArrayList<>();
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            Integer chid = StringsKt.f((String) it.next());
            if (chid != null) {
                arrayList.add(chid);
            }
        }
        return arrayList;
    }

    public final void recordAccess(Context context, int i) {
        Intrinsics.e(context, "context");
        // Most recent first, without duplicates, capped at MAX_ENTRIES
        List<Integer> chids = CollectionsKt.t0(getAll(context));
        chids.remove(Integer.valueOf(i));
        chids.add(0, Integer.valueOf(i));
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_CHIDS, CollectionsKt.Z(CollectionsKt.n0(chids, MAX_ENTRIES), ",", null, null, 0, null, null, 62, null)).apply();
    }
}
