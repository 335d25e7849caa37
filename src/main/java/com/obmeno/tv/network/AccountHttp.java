package com.obmeno.tv.network;

import okhttp3.OkHttpClient;

/**
 * Cliente HTTP da API da conta.
 */
public final class AccountHttp {
    public static final AccountHttp INSTANCE = new AccountHttp();

    private AccountHttp() {
    }

    /**
     * Holds no client of its own; each call delegates to HttpClients.shared().
     */
    public final OkHttpClient client() {
        return HttpClients.INSTANCE.shared();
    }
}
