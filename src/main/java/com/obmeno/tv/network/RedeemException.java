/*
 * Checked exception that carries an error code string; its message is that code preceded by fixed
 * text.
 */
package com.obmeno.tv.network;

import kotlin.jvm.internal.Intrinsics;

public final class RedeemException extends Exception {
    private final String errorCode;

    public RedeemException(String errorCode) {
        super("Redeem falhou: " + errorCode);
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        this.errorCode = errorCode;
    }

    public final String getErrorCode() {
        return this.errorCode;
    }
}
