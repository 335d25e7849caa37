/*
 * IllegalStateException subtype with a fixed message and no other state.
 */
package com.obmeno.tv.network;

public final class SemContaLogadaException extends IllegalStateException {
    public SemContaLogadaException() {
        super("sem conta logada");
    }
}
