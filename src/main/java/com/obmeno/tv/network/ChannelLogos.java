package com.obmeno.tv.network;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.net.Uri;

import java.util.Locale;

// Canonicalização de logos de canal: logos no host morto (img.onetv.plus) são
// trocadas pela cópia no mirror do próprio gateway.
public final class ChannelLogos {

    // Host de logo que não responde — roteado pro mirror.
    private static final String DEAD_HOST = "img.onetv.plus";

    public static final ChannelLogos INSTANCE = new ChannelLogos();

    private ChannelLogos() {
    }

    // Base do mirror, relativa ao gatewayBaseUrl.
    private final String getMirrorBase() {
        return StringsKt.trimEnd(Bootstrap.INSTANCE.getGatewayBaseUrl(), '/') + "/logos/";
    }

    /** Resolve a URL da logo: host morto → mirror; fora isso, a URL original. */
    public final String resolve(String logoUrl) {
        // Blank input returns null, not an empty string.
        if (logoUrl == null || StringsKt.isBlank(logoUrl)) {
            return null;
        }
        Uri uri = Uri.parse(logoUrl);
        // equalsIgnoreCase(null) is false, so URLs with no host come back unchanged.
        if (!DEAD_HOST.equalsIgnoreCase(uri.getHost())) {
            return logoUrl;
        }
        // Chave = último segmento do caminho, sem extensão.
        String lastSegment = uri.getLastPathSegment();
        // Null when the URL has no path segment, such as a bare host; the original URL is kept.
        if (lastSegment == null) {
            return logoUrl;
        }
        // Always ".png", whatever the source extension. Example: ".../Band HD.jpg" becomes mirror
        // + "band-hd.png".
        return getMirrorBase() + key(lastSegment) + ".png";
    }

    /** Chave de cache: nome sem extensão, minúsculo, com o que não é [a-z0-9] virando "-". */
    public final String key(String fileName) {
        // dot > 0 keeps a leading-dot name whole, so ".png" gives the key "png". Runs of other
        // characters collapse to one hyphen, then edge hyphens are trimmed: "Band_HD.svg" gives
        // "band-hd".
        int dot = fileName.lastIndexOf('.');
        String stem = (dot > 0 ? fileName.substring(0, dot) : fileName).toLowerCase(Locale.ROOT);
        return StringsKt.trim(new Regex("[^a-z0-9]+").replace(stem, "-"), '-');
    }
}
