package com.obmeno.tv.vod;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Normalização/tokenização do texto de busca do VOD.
 */
public final class SearchText {
    public static final SearchText INSTANCE = new SearchText();

    private SearchText() {}

    @NotNull
    public String normalize(@NotNull String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // NFD splits an accented letter into its base letter plus a combining mark, so the mark
        // can be dropped below.
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(decomposed.length());
        Intrinsics.checkNotNull(decomposed);
        // Starting as true drops leading separators. Any run of non-alphanumerics then becomes one
        // space, e.g. " Star--Wars!" → "star wars ", and trim removes the trailing space.
        boolean previousWasSpace = true;
        for (int i = 0; i < decomposed.length(); i++) {
            char ch = decomposed.charAt(i);
            // Diacríticos são descartados, não viram separador: "infância" -> "infancia".
            if (Character.getType(ch) == Character.NON_SPACING_MARK) continue;
            char c = Character.toLowerCase(ch);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
                previousWasSpace = false;
            } else if (!previousWasSpace) {
                sb.append(' ');
                previousWasSpace = true;
            }
        }
        String out = sb.toString();
        Intrinsics.checkNotNullExpressionValue(out, "toString(...)");
        return StringsKt.trim(out).toString();
    }

    @NotNull
    public List<String> tokens(@NotNull String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // normalize leaves only single inner spaces, so an empty part appears only for an empty or
        // all-symbol query.
        Iterable<String> parts = StringsKt.split(normalize(query), new char[]{' '}, false, 0);
        List<String> result = new ArrayList<>();
        for (String part : parts) {
            if (part.length() > 0) result.add(part);
        }
        return result;
    }

    /**
     * Quanto menor, mais relevante.
     * <ul>
     *   <li>{@code 0} — o título começa com a frase inteira buscada</li>
     *   <li>{@code 1} — todos os termos aparecem no início de alguma palavra do título</li>
     *   <li>{@code 2} — todos os termos aparecem, mas algum só no meio de uma palavra</li>
     *   <li>{@code -1} — algum termo não aparece no título</li>
     * </ul>
     */
    public int score(@NotNull String norm, @NotNull String query, @NotNull List<String> tokens) {
        Intrinsics.checkNotNullParameter(norm, "norm");
        Intrinsics.checkNotNullParameter(query, "query");
        Intrinsics.checkNotNullParameter(tokens, "tokens");
        // query is expected to be normalized like norm. An empty query starts every title and
        // scores 0.
        if (StringsKt.startsWith(norm, query, false)) return 0;
        boolean allWords = true;
        for (String tok : tokens) {
            if (!StringsKt.contains(norm, tok, false)) return -1;
            // A token counts as a word start when the title begins with it or when a space
            // precedes it.
            if (!StringsKt.startsWith(norm, tok, false) && !StringsKt.contains(norm, " " + tok, false)) {
                allWords = false;
            }
        }
        return allWords ? 1 : 2;
    }
}
