package com.obmeno.tv.network;

import G3.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionPreferences {
    public static final SessionPreferences INSTANCE = new SessionPreferences();
    public static final String METHOD_CREDENTIAL = "credential";
    public static final String METHOD_TRIAL = "trial";
    private static final String PREFS_NAME = "session_prefs";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_METHOD = "method";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    private SessionPreferences() {
    }

    private final SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0);
    }

    public final boolean isLoggedIn(Context context) {
        Intrinsics.e(context, "context");
        return prefs(context).getBoolean(KEY_LOGGED_IN, false);
    }

    public final String method(Context context) {
        Intrinsics.e(context, "context");
        return prefs(context).getString(KEY_METHOD, null);
    }

    public final String username(Context context) {
        Intrinsics.e(context, "context");
        return prefs(context).getString(KEY_USERNAME, null);
    }

    public final String password(Context context) {
        Intrinsics.e(context, "context");
        return prefs(context).getString(KEY_PASSWORD, null);
    }

    public final void saveCredentialLogin(Context context, String username, String password) {
        Intrinsics.e(context, "context");
        Intrinsics.e(username, "username");
        Intrinsics.e(password, "password");
        prefs(context).edit().putBoolean(KEY_LOGGED_IN, true).putString(KEY_METHOD, METHOD_CREDENTIAL).putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).apply();
    }

    public final void saveTrialLogin(Context context) {
        Intrinsics.e(context, "context");
        prefs(context).edit().putBoolean(KEY_LOGGED_IN, true).putString(KEY_METHOD, METHOD_TRIAL).remove(KEY_USERNAME).remove(KEY_PASSWORD).apply();
    }

    public final void clear(Context context) {
        Intrinsics.e(context, "context");
        prefs(context).edit().clear().apply();
    }
}
