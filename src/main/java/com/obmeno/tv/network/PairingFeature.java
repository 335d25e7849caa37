/*
 * Holds one compile-time boolean constant, set to true.
 */
package com.obmeno.tv.network;

public final class PairingFeature {
    public static final PairingFeature INSTANCE = new PairingFeature();
    public static final boolean HABILITADO = true;

    private PairingFeature() {
    }
}
