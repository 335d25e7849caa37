package com.obmeno.tv.network;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Guarda localmente o tipo da conta logada (demo ou paga). Sem registro, a conta é tratada como demo.
 */
public final class AccountKind {
    public static final AccountKind INSTANCE = new AccountKind();
    private static final String PAID = "paid";
    private static final String KEY_KIND = "kind";
    private static final String DEMO = "demo";
    private static final String PREFS_NAME = "account_kind_prefs";

    private AccountKind() {
    }

    private final SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0);
    }

    private final void write(Context context, String kind) {
        // apply() writes to disk asynchronously, but the next read in this process already sees
        // the new value.
        prefs(context).edit().putString(KEY_KIND, kind).apply();
    }

    /**
     * A null flag leaves the stored kind unchanged.
     */
    public final void applyFromServer(Context context, Boolean demo) {
        if (Intrinsics.areEqual(demo, Boolean.TRUE)) {
            markDemo(context);
        } else if (Intrinsics.areEqual(demo, Boolean.FALSE)) {
            markPaid(context);
        }
    }

    public final boolean isDemo(Context context) {
        // A missing key reads as demo. Any stored value other than "demo" reads as not demo.
        return Intrinsics.areEqual(prefs(context).getString(KEY_KIND, DEMO), DEMO);
    }

    public final void markDemo(Context context) {
        write(context, DEMO);
    }

    public final void markDemoIfUnknown(Context context) {
        // Writes only when no kind was ever stored, so an earlier "paid" is kept.
        if (prefs(context).getString(KEY_KIND, null) == null) {
            write(context, DEMO);
        }
    }

    public final void markPaid(Context context) {
        write(context, PAID);
    }

}
