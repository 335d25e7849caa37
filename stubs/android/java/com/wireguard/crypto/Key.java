/*
 * STAND-IN for com.wireguard.crypto.Key of the WireGuard Android library (com.wireguard.android:tunnel),
 * which is not served on Maven Central. Only what the relay code uses: a 32-byte key, base64 in and out.
 */
package com.wireguard.crypto;

import java.util.Arrays;
import java.util.Base64;

public final class Key {
    private final byte[] key;

    Key(byte[] key) {
        this.key = Arrays.copyOf(key, 32);
    }

    public static Key fromBase64(String str) {
        byte[] raw = Base64.getDecoder().decode(str);
        if (raw.length != 32) {
            throw new IllegalArgumentException("WireGuard key must be 32 bytes");
        }
        return new Key(raw);
    }

    public byte[] getBytes() {
        return Arrays.copyOf(key, key.length);
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(key);
    }
}
