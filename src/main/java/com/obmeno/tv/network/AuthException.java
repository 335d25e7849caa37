package com.obmeno.tv.network;

/**
 * Falha na autenticação. O [code] traz o código de erro (ver [AuthErrorCode]).
 */
public final class AuthException extends Exception {
    private final int code;

    public AuthException(int code) {
        // The message reads e.g. "Auth falhou com code=-10" for WRONG_PASSWORD.
        super("Auth falhou com code=" + code);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
