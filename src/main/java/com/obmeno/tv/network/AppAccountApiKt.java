package com.obmeno.tv.network;

/**
 * Constantes da API de conta do app.
 */
public final class AppAccountApiKt {
    /**
     * Same value as the private APP_SLUG in AuthRepositoryKt.
     */
    public static final String ACCOUNT_APP_SLUG = "obmeno";
}
