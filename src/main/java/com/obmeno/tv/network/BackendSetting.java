package com.obmeno.tv.network;

/**
 * The one setting that points the app's outside addresses at a backend on this machine (the stub in
 * stubs/server): the system property {@code obmeno.backend}, e.g. {@code http://127.0.0.1:8080},
 * read once at start. Unset, every address stays as the app ships it. It changes where requests
 * go, never what a check decides.
 */
public final class BackendSetting {
    public static final String PROPERTY = "obmeno.backend";
    private static final String BASE = trim(System.getProperty(PROPERTY));

    private BackendSetting() {
    }

    /** The backend's base URL without a trailing slash, or null when the setting is unset. */
    public static String base() {
        return BASE;
    }

    public static boolean isSet() {
        return BASE != null;
    }

    /**
     * {@code original} as shipped when the setting is unset; else the same path and query under
     * {@code base()/service}, e.g. {@code https://host/3/movie/1} → {@code http://127.0.0.1:p/tmdb/3/movie/1}.
     */
    public static String url(String original, String service) {
        if (BASE == null || original == null) {
            return original;
        }
        int scheme = original.indexOf("://");
        int path = scheme < 0 ? -1 : original.indexOf('/', scheme + 3);
        String rest = path < 0 ? "/" : original.substring(path);
        return BASE + "/" + service + rest;
    }

    private static String trim(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String v = value.trim();
        return v.endsWith("/") ? v.substring(0, v.length() - 1) : v;
    }
}
