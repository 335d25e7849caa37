package com.obmeno.tv.network;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Decifragem da config.
//
// Formato: base64 de IV(16) + texto cifrado AES-CBC, onde a chave AES de 32
// bytes é SHA-256 da chave de config do Bootstrap.
public final class ConfigCrypto {
    private static final String TAG = "ConfigCrypto";

    public static final ConfigCrypto INSTANCE = new ConfigCrypto();

    private ConfigCrypto() {
    }

    // Retorna o JSON decifrado, ou null em qualquer falha — chamador cai na config pura.
    public final String decrypt(String encBase64) {
        try {
            // Input is trimmed before decoding. A null or non-base64 input throws, is caught, and
            // returns null.
            byte[] full = Base64.decode(StringsKt.trim((CharSequence) encBase64).toString(), Base64.DEFAULT);
            // 16 bytes or fewer means there is no ciphertext after the IV.
            if (full.length <= 16) {
                return null;
            }
            byte[] iv = Arrays.copyOfRange(full, 0, 16);
            byte[] data = Arrays.copyOfRange(full, 16, full.length);
            // SHA-256 always gives 32 bytes, which selects AES-256. The key is re-derived on every
            // call.
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(Bootstrap.INSTANCE.getConfigCryptKey().getBytes(Charsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // A wrong key or a wrong length usually fails in doFinal, for example at the padding
            // check, and the method then returns null.
            return new String(cipher.doFinal(data), Charsets.UTF_8);
        } catch (Throwable e) {
            Log.w(TAG, "decifragem da config falhou \u2014 cai no puro", e);
            return null;
        }
    }
}
