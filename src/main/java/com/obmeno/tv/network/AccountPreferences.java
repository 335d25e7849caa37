/*
 * Stores and reads the account username and password in the private SharedPreferences file
 * account_prefs. Each call reopens the preferences through the given context instead of caching
 * them.
 */
package com.obmeno.tv.network;

import android.content.Context;

/**
 * Credenciais da conta guardadas no aparelho.
 */
public final class AccountPreferences {
    private static final String KEY_PASSWORD = "device_account_password";
    public static final AccountPreferences INSTANCE = new AccountPreferences();
    private static final String KEY_USERNAME = "device_account_username";
    private static final String PREFS_NAME = "account_prefs";

    private AccountPreferences() {
    }

    /**
     * Only the stored username is checked, so the result does not depend on whether a password is
     * saved.
     */
    public final boolean hasAccount(Context context) {
        return username(context) != null;
    }

    public final String password(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_PASSWORD, null);
    }

    /**
     * Both keys go into one edit. apply() makes the values visible to later reads at once but
     * writes them to disk in the background.
     */
    public final void save(Context context, String username, String password) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).apply();
    }

    public final String username(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(KEY_USERNAME, null);
    }

}
