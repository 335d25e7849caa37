/*
 * Integer result codes for authentication, of the kind carried by AuthException: zero means
 * success and each failure has its own negative value.
 */
package com.obmeno.tv.network;

/**
 * Códigos de erro da autenticação.
 */
public final class AuthErrorCode {
    public static final int NO_ACCOUNT = -11;
    public static final AuthErrorCode INSTANCE = new AuthErrorCode();
    public static final int SUCCESS = 0;
    public static final int SUSPENDED_OR_UNSUPPORTED_VERSION = -12;
    public static final int WRONG_PASSWORD = -10;

    private AuthErrorCode() {
    }
}
