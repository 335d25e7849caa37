package com.obmeno.tv.network;

import G3.Intrinsics;

import android.content.Context;

public final class HomeStatePreferences {
    public static final HomeStatePreferences INSTANCE = new HomeStatePreferences();
    private static final String PREFS_NAME = "home_state_prefs";
    private static final String KEY_CHID = "last_channel_chid";
    private static final String KEY_GROUP = "last_group_key";

    private HomeStatePreferences() {
    }

    public final String getLastGroupKey(Context context) {
        Intrinsics.e(context, "context");
        return context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_GROUP, null);
    }

    public final void setLastGroupKey(Context context, String groupKey) {
        Intrinsics.e(context, "context");
        Intrinsics.e(groupKey, "groupKey");
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_GROUP, groupKey).apply();
    }

    public final Integer getLastChannelChid(Context context) {
        Intrinsics.e(context, "context");
        int i = context.getSharedPreferences(PREFS_NAME, 0).getInt(KEY_CHID, -1);
        if (i == -1) {
            return null;
        }
        return Integer.valueOf(i);
    }

    public final void setLastChannelChid(Context context, int i) {
        Intrinsics.e(context, "context");
        context.getSharedPreferences(PREFS_NAME, 0).edit().putInt(KEY_CHID, i).apply();
    }
}
