/*
 * Holds the app's built-in endpoints and credentials as int arrays encoded by position, each
 * decoded by dec the first time its Kotlin lazy is read. The URL, domain and host getters check
 * BackendSetting first. When an override is set, they derive their value from its base URL and
 * never decode the embedded value. The secret, crypt key and password getters have no such check.
 */
package com.obmeno.tv.network;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Configuração embutida e segredos do aparelho, codificados com XOR.
 */
public final class Bootstrap {
    private static final int XOR_KEY = 90;
    public static final Bootstrap INSTANCE = new Bootstrap();
    private static final Lazy gatewayBaseUrl;
    private static final Lazy gatewayBackupHosts;
    private static final Lazy accountDomain;
    private static final Lazy deviceAccountPassword;
    private static final Lazy sportsImageBaseUrl;
    private static final Lazy appSecret;
    private static final Lazy configCryptKey;

    private Bootstrap() {
    }

    /**
     * Builds the string one character per array entry, so the output length always equals the
     * array length, and an empty array gives an empty string.
     */
    final String dec(int[] encoded) {
        StringBuilder sb = new StringBuilder(encoded.length);
        int length = encoded.length;
        // Entry e at index i becomes e ^ 0x5A ^ (i & 0xFF), keeping only the low byte, so every
        // character is in 0–255. For example, at index 3 the entry is XORed with 90 and with 3.
        // The position term repeats every 256 characters.
        for (int index = 0; index < length; index++) {
            // Cada caractere é desfeito com XOR pela chave fixa e pela posição.
            sb.append((char) ((encoded[index] ^ 0x5A ^ (index & 0xFF)) & 0xFF));
        }
        String sb3 = sb.toString();
        return sb3;
    }

    static {
        // Only the lazies are created here; no array is decoded until its getter first reads the
        // value.
        gatewayBaseUrl = LazyKt.lazy(Bootstrap$gatewayBaseUrl$2.INSTANCE);
        gatewayBackupHosts = LazyKt.lazy(Bootstrap$gatewayBackupHosts$2.INSTANCE);
        accountDomain = LazyKt.lazy(Bootstrap$accountDomain$2.INSTANCE);
        deviceAccountPassword = LazyKt.lazy(Bootstrap$deviceAccountPassword$2.INSTANCE);
        sportsImageBaseUrl = LazyKt.lazy(Bootstrap$sportsImageBaseUrl$2.INSTANCE);
        appSecret = LazyKt.lazy(Bootstrap$appSecret$2.INSTANCE);
        configCryptKey = LazyKt.lazy(Bootstrap$configCryptKey$2.INSTANCE);
    }

    public final String getAccountDomain() {
        if (BackendSetting.isSet()) {
            // getAuthority keeps the port, so a base with host h and port 8080 gives "h:8080".
            // getGatewayBackupHosts uses getHost and drops the port.
            return URI.create(BackendSetting.base()).getAuthority();
        }
        return (String) this.accountDomain.getValue();
    }

    public final String getAppSecret() {
        return (String) this.appSecret.getValue();
    }

    public final String getConfigCryptKey() {
        return (String) this.configCryptKey.getValue();
    }

    public final String getDeviceAccountPassword() {
        return (String) this.deviceAccountPassword.getValue();
    }

    public final List<String> getGatewayBackupHosts() {
        if (BackendSetting.isSet()) {
            // Returns a one-element immutable list with the override's host. If the base has no
            // host part, getHost returns null, and that null becomes the list's element.
            return Collections.singletonList(URI.create(BackendSetting.base()).getHost());
        }
        return (List) this.gatewayBackupHosts.getValue();
    }

    public final String getGatewayBaseUrl() {
        if (BackendSetting.isSet()) {
            // "/gw/" is appended to the base directly, so a base that ends in "/" produces
            // "//gw/".
            return BackendSetting.base() + "/gw/";
        }
        return (String) this.gatewayBaseUrl.getValue();
    }

    public final String getSportsImageBaseUrl() {
        if (BackendSetting.isSet()) {
            return BackendSetting.base() + "/sportsimg/";
        }
        return (String) this.sportsImageBaseUrl.getValue();
    }
}
