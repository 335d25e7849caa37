/*
 * Maps a free-form service name to a drawable resource id from DrawableResIds. findServiceId
 * normalizes the name and looks it up in a fixed map, returning null when nothing matches. Several
 * spellings of one service, such as a "+" form and a "PLUS" form, point to the same drawable.
 */
package app.vod.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.resources.DrawableResIds;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class StreamingProviderLookup {
    public static final StreamingProviderLookup INSTANCE = new StreamingProviderLookup();
    /**
     * Keys are already in normalized form: upper-case, no accents and no whitespace. Punctuation
     * such as "+" is kept by normalization, so it must appear in the key for a lookup to match.
     */
    private static final Map PROVIDERS = MapsKt.mapOf(TuplesKt.to("NETFLIX", Integer.valueOf(DrawableResIds.NETFLIX)), TuplesKt.to("DISNEY+", Integer.valueOf(DrawableResIds.DISNEY)), TuplesKt.to("DISNEYPLUS", Integer.valueOf(DrawableResIds.DISNEY)), TuplesKt.to("AMAZONPRIME", Integer.valueOf(DrawableResIds.PRIME)), TuplesKt.to("PRIMEVIDEO", Integer.valueOf(DrawableResIds.PRIME)), TuplesKt.to("HBOMAX", Integer.valueOf(DrawableResIds.HBO)), TuplesKt.to("MAX", Integer.valueOf(DrawableResIds.HBO)), TuplesKt.to("GLOBOPLAY", Integer.valueOf(DrawableResIds.GLOBOPLAY)), TuplesKt.to("PARAMOUNT+", Integer.valueOf(DrawableResIds.PARAMOUNT)), TuplesKt.to("PARAMOUNTPLUS", Integer.valueOf(DrawableResIds.PARAMOUNT)), TuplesKt.to("APPLETV+", Integer.valueOf(DrawableResIds.APPLE_TV)), TuplesKt.to("APPLETV", Integer.valueOf(DrawableResIds.APPLE_TV)), TuplesKt.to("APPLETVPLUS", Integer.valueOf(DrawableResIds.APPLE_TV)), TuplesKt.to("AMC+", Integer.valueOf(DrawableResIds.AMC)), TuplesKt.to("AMCPLUS", Integer.valueOf(DrawableResIds.AMC)), TuplesKt.to("BRASILPARALELO", Integer.valueOf(DrawableResIds.BRASIL_PARALELO)));

    private StreamingProviderLookup() {
    }

    // Upper-cases the title, strips diacritics and removes all whitespace.
    private final String normalizeTitle(String value) {
        // Locale.ROOT avoids locale-specific case rules. NFD then splits accented letters into a
        // base letter plus a combining mark, which the \p{Mn} pass removes. Example: " Ação Livre"
        // becomes "ACAOLIVRE".
        String upperCase = StringsKt.trim(value).toString().toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        String normalized = Normalizer.normalize(upperCase, Normalizer.Form.NFD);
        Intrinsics.checkNotNullExpressionValue(normalized, "normalize(...)");
        return new Regex("\\s+").replace(new Regex("\\p{Mn}+").replace(normalized, ""), "");
    }

    public final Integer findServiceId(String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        return (Integer) PROVIDERS.get(normalizeTitle(title));
    }
}
