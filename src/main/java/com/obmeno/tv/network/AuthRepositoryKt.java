/*
 * Exposes the device account password held by Bootstrap through a top-level getter.
 */
package com.obmeno.tv.network;

public final class AuthRepositoryKt {
    private static final String APP_SLUG = "obmeno";

    public static final String getDEVICE_ACCOUNT_PASSWORD() {
        return Bootstrap.INSTANCE.getDeviceAccountPassword();
    }
}
