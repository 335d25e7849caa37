/*
 * Builds image URLs for games from local or server paths, resolving relative paths against the
 * sports image base URL from Bootstrap.
 */
package com.obmeno.tv.sports;

import kotlin.text.StringsKt;

import com.obmeno.tv.network.Bootstrap;

public final class GameImageUrl {
    public static final GameImageUrl INSTANCE = new GameImageUrl();

    private GameImageUrl() {
    }

    private final String getBASE() {
        return Bootstrap.INSTANCE.getSportsImageBaseUrl();
    }

    /**
     * Prefers the local path and falls back to the server path only when the local one is null or
     * blank.
     */
    public final String best(String local, String server) {
        String localurl = this.resolve(local);
        String url = localurl != null ? localurl : this.resolve(server);
        return url;
    }

    public final String resolve(String p) {
        String raw = p != null ? StringsKt.trim(p).toString() : null;
        if (raw == null) {
            raw = "";
        }

        if (StringsKt.isBlank(raw)) {
            return null;
        } else {
            String url;
            // Absolute http or https URLs come back trimmed and unchanged, and this prefix check
            // is case-sensitive. Other paths lose one leading slash and gain an images/ segment
            // unless they already start with one, so /logos/a.png becomes base +
            // images/logos/a.png.
            if (!StringsKt.startsWith(raw, "http://", false) && !StringsKt.startsWith(raw, "https://", false)) {
                String clean = StringsKt.removePrefix(raw, (CharSequence) "/");
                if (StringsKt.startsWith(clean, "images/", false)) {
                    url = this.getBASE() + clean;
                } else {
                    url = this.getBASE() + "images/" + clean;
                }

                return url;
            } else {
                return raw;
            }
        }
    }
}
