package com.obmeno.tv.network;

import O3.StringsKt;

public final class SessionHolder {
    private static AuthResponse authResponse;
    private static GatewayConfig config;
    private static String password;
    private static String username;
    public static final SessionHolder INSTANCE = new SessionHolder();

    private SessionHolder() {
    }

    public final GatewayConfig getConfig() {
        return config;
    }

    public final void setConfig(GatewayConfig config) {
        SessionHolder.config = config;
    }

    public final AuthResponse getAuthResponse() {
        return authResponse;
    }

    public final void setAuthResponse(AuthResponse authResponse) {
        SessionHolder.authResponse = authResponse;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        SessionHolder.username = username;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        SessionHolder.password = password;
    }

    // Prefers a non-blank EPG URL from the gateway config, then the one from the auth service
    public final String epgUrl() {
        String epgUrl;
        GatewayConfig gatewayConfig = config;
        if (gatewayConfig != null && (epgUrl = gatewayConfig.getEpgUrl()) != null) {
            if (StringsKt.p(epgUrl)) {
                epgUrl = null;
            }
            if (epgUrl != null) {
                return epgUrl;
            }
        }
        AuthResponse response = authResponse;
        if (response != null) {
            AuthService authService = response.getService();
            if (authService != null) {
                return authService.getEpgUrl();
            }
        }
        return null;
    }

    public final void clear() {
        config = null;
        authResponse = null;
        username = null;
        password = null;
    }
}
