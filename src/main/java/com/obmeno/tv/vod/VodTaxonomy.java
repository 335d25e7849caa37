/*
 * Re-categorises rows of `vod_items` in place. `normalize` runs two UPDATE statements inside one
 * transaction on a database the caller supplies. The first moves series whose subgenre starts with
 * "NOVELAS" into the NOVELAS category with a shortened subgenre. The second moves animation rows
 * whose genre matches a kids/family pattern, and whose name contains no blocklisted title, into
 * INFANTIL/DESENHOS. Both statements are assembled as plain SQL text, with values inlined through
 * `quote`.
 */
package com.obmeno.tv.vod;

import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class VodTaxonomy {
    /**
     * The SQL built below spells out its category and subgenre values as literals and never reads
     * these constants, so editing a constant does not change what `normalize` writes.
     */
    public static final String CAT_ANIMATION = "ANIMAÇÃO";
    public static final String CAT_NOVELAS = "NOVELAS";
    public static final String CAT_KIDS_NATIVE = "INFATIL";
    public static final String CAT_ANIMES = "ANIMES";
    public static final String CAT_KIDS_CARTOONS = "INFANTIL";
    public static final String SUB_KIDS_CARTOONS = "DESENHOS";

    /**
     * These are SQL LIKE patterns in which `%` matches any run of characters, so "%Fam%lia%"
     * accepts both the accented and the unaccented spelling. SQLite's LIKE ignores case only for
     * ASCII letters.
     */
    private static final List<String> KIDS_GENRE_LIKES = CollectionsKt.listOf(
        "%Kids%",
        "%Fam%lia%",
        "%Family%",
        "%Infantil%"
    );

    /**
     * Each name is wrapped in `%` at both ends, so it blocks any title that contains it. Entries
     * with their own `%` widen the match further, and apostrophes are escaped by `quote`.
     */
    private static final List<String> KIDS_NAME_BLOCKLIST = CollectionsKt.listOf(
        "South Park",
        "Rick and Morty",
        "Rick e Morty",
        "Family Guy",
        "Uma Fam%lia da Pesada",
        "Big Mouth",
        "BoJack",
        "American Dad",
        "Castlevania",
        "Hazbin",
        "Helluva",
        "Beavis",
        "Solar Opposites",
        "Paradise PD",
        "Aqua Teen",
        "Harley Quinn",
        "Invincible",
        "Archer",
        "Bob's Burgers",
        "Futurama",
        "Sausage Party",
        "Love, Death",
        "Metalocalypse",
        "Robot Chicken",
        "Frango Rob%",
        "Heavy Metal",
        "Fritz the Cat",
        "Os Simpsons",
        "The Simpsons"
    );

    public static final VodTaxonomy INSTANCE = new VodTaxonomy();

    private VodTaxonomy() {}

    // Applies both re-categorisation updates in a single transaction
    public final void normalize(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");

        db.beginTransaction();

        try {
            // The two updates touch disjoint rows (SÉRIES versus ANIMAÇÃO). Updated rows no longer
            // satisfy either WHERE clause, so calling `normalize` again changes nothing.
            db.execSQL(novelasSql());
            db.execSQL(kidsSql());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private final String novelasSql() {
        // Example: a row with category SÉRIES and subgenre "NOVELAS TURCAS" becomes
        // NOVELAS/TURCAS, while "NOVELAS COREANAS" falls to the ELSE branch and becomes
        // NOVELAS/DIVERSAS.
        return "UPDATE vod_items SET category = 'NOVELAS', subgenre = CASE subgenre WHEN 'NOVELAS BRASILEIRAS' THEN 'BRASILEIRAS' WHEN 'NOVELAS MEXICANAS' THEN 'MEXICANAS' WHEN 'NOVELAS TURCAS' THEN 'TURCAS' WHEN 'NOVELAS INDIANAS' THEN 'INDIANAS' ELSE 'DIVERSAS' END WHERE category = 'SÉRIES' AND subgenre LIKE 'NOVELAS%'";
    }

    // Moves animation titles with a kids/family genre to the kids category, except blocklisted names
    private final String kidsSql() {
        // A limit of -1 means no truncation, so the "..." marker never appears. A row with a null
        // `genre` makes every LIKE yield null, so it is not moved.
        String genrePredicate = CollectionsKt.joinToString(KIDS_GENRE_LIKES, " OR ", "", "", -1, "...", it -> "genre LIKE " + quote(it));
        String blocklistPredicate = CollectionsKt.joinToString(KIDS_NAME_BLOCKLIST, " AND ", "", "", -1, "...", it -> "name NOT LIKE " + quote("%" + it + "%"));
        // The genre alternatives are parenthesised so their ORs do not mix with the surrounding
        // ANDs, which require the category match and every blocklist exclusion to hold.
        return "UPDATE vod_items SET category = 'INFANTIL', subgenre = 'DESENHOS' WHERE category = 'ANIMAÇÃO' AND (" + genrePredicate + ") AND " + blocklistPredicate;
    }

    // Wraps the value in single quotes as an SQL literal, doubling embedded quotes
    final String quote(String value) {
        // Example: it's becomes 'it''s'. Doubling the quote keeps a blocklist name from ending the
        // SQL literal early.
        String escaped = StringsKt.replace(value, "'", "''", false);
        return "'" + escaped + "'";
    }
}
