package com.obmeno.tv.vod;

import kotlin.text.Regex;

import org.jetbrains.annotations.Nullable;

public final class PosterUrls {
    public static final PosterUrls INSTANCE = new PosterUrls();

    /** Path de tamanho usado nos CARDS de poster (TMDB). Substitui qualquer
     *  tamanho (wNNN/original) na URL da capa. */
    private static final String CARD_SIZE = "/t/p/w342/";

    /**
     * Only the TMDB size segment is swapped, e.g. "/t/p/original/x.jpg" → "/t/p/w342/x.jpg". Other
     * URLs are returned unchanged.
     */
    private static final Regex TMDB_SIZE = new Regex("/t/p/(?:w[0-9]+|original)/");

    private PosterUrls() {}

    /** Reduz a capa do TMDB a tamanho de card; não-TMDB passa inalterado; null→null. */
    @Nullable
    public final String card(@Nullable String url) {
        return url != null ? TMDB_SIZE.replace(url, CARD_SIZE) : null;
    }
}
