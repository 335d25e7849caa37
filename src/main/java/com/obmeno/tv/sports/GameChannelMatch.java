/*
 * Matches live-game entries and TV catalog channels in both directions by comparing normalized
 * channel names with labels parsed from a game's channel field. normalize and parseLabels turn raw
 * text into uppercase alphanumeric keys, score rates one key against one label, and priorityRank
 * orders brands. findGameForChannel picks one game for a channel, and matchChannels returns up to
 * forty channels for a game; all shared state is constant regexes and brand tables.
 */
package com.obmeno.tv.sports;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import com.obmeno.tv.network.Channel;
import com.obmeno.tv.network.ChannelName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.comparisons.ComparisonsKt;

public final class GameChannelMatch {
    public static final GameChannelMatch INSTANCE = new GameChannelMatch();

    /**
     * Splits alias lists found inside parentheses on any run of comma, pipe, slash, semicolon or
     * ampersand.
     */
    private static final Regex SPLIT_REGEX = new Regex("[,|/;&]+");

    /**
     * Like SPLIT_REGEX, but separators inside parentheses do not split, so an alias group stays
     * in one piece.
     */
    private static final Regex OUTER_SPLIT_REGEX = new Regex("[,|/;&]+(?![^(]*\\))");

    /**
     * Captures the text between an opening parenthesis and the next closing one; find returns only
     * the first such group, while replace blanks every group.
     */
    private static final Regex PAREN_REGEX = new Regex("\\(([^)]*)\\)");

    // Brand family and the highest numbered variant (e.g. ESPN2..ESPN6) it can have.
    private static final List<Pair<String, Integer>> BRAND_FAMILIES = CollectionsKt.listOf(
            TuplesKt.to("SPORTV", 4), TuplesKt.to("ESPN", 6), TuplesKt.to("PREMIERE", 8), TuplesKt.to("COMBATE", 4),
            TuplesKt.to("LEAGUEPASS", 16), TuplesKt.to("CAZETV", 4), TuplesKt.to("DISNEY", 1), TuplesKt.to("STARPLUS", 1),
            TuplesKt.to("XSPORTS", 1), TuplesKt.to("SPORTYNET", 1), TuplesKt.to("GOAT", 1), TuplesKt.to("PARAMOUNT", 1),
            TuplesKt.to("GLOBO", 1), TuplesKt.to("SBT", 1), TuplesKt.to("BAND", 1), TuplesKt.to("NSPORTS", 1),
            TuplesKt.to("REDETV", 1), TuplesKt.to("RECORD", 1));

    /**
     * Insertion order matters: priorityRank takes the first key contained in the name, so a name
     * containing both ESPN and SPORTV ranks 100. A LinkedHashMap keeps that order.
     */
    private static final LinkedHashMap<String, Integer> BRAND_PRIORITY = MapsKt.linkedMapOf(
            TuplesKt.to("ESPN", 100), TuplesKt.to("SPORTV", 90), TuplesKt.to("PREMIERE", 80), TuplesKt.to("DISNEY", 70), TuplesKt.to("STARPLUS", 70), TuplesKt.to("COMBATE", 60),
            TuplesKt.to("LEAGUEPASS", 55), TuplesKt.to("CAZETV", 50), TuplesKt.to("GLOBO", 50), TuplesKt.to("SBT", 50), TuplesKt.to("BAND", 50), TuplesKt.to("GOAT", 45),
            TuplesKt.to("XSPORTS", 45), TuplesKt.to("PARAMOUNT", 42), TuplesKt.to("SPORTYNET", 40), TuplesKt.to("NSPORTS", 40), TuplesKt.to("REDETV", 40), TuplesKt.to("RECORD", 40)
    );

    /**
     * This runs on the spaced, uppercased text before non-alphanumerics are dropped, because the
     * word boundaries need the spaces; each matched tag becomes a space.
     */
    private static final Regex QUALITY_REGEX = new Regex("\\b(4K|UHD|FHD|FULL HD|HD|SD|H265|HEVC|X265)\\b");

    private GameChannelMatch() {
    }

    final String channelName(Channel ch) {
        ChannelName name = ch.getName();
        String init = name != null ? name.getInit() : null;
        return init == null ? "" : init;
    }

    // Uppercases, strips accents and quality tags, and keeps only letters and digits.
    final String normalize(String value) {
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");

        // Lowercase accented letters become uppercase here, so the replacement chain below needs
        // only uppercase forms; letters outside that chain survive the letter-or-digit filter
        // unchanged.
        String upper = value.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
        String s = StringsKt.replace(upper, 'É', 'E', false);

        String input = StringsKt.replace(s, 'È', 'E', false);

        CharSequence filtered = QUALITY_REGEX.replace(
                StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(
                StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(
                StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(
                input, 'Ê', 'E', false), 'Ë', 'E', false), 'Á', 'A', false), 'À', 'A', false), 'Â', 'A', false),
                'Ã', 'A', false), 'Ä', 'A', false), 'Í', 'I', false), 'Ì', 'I', false), 'Î', 'I', false),
                'Ï', 'I', false), 'Ó', 'O', false), 'Ò', 'O', false), 'Ô', 'O', false), 'Õ', 'O', false),
                'Ö', 'O', false), 'Ú', 'U', false), 'Ù', 'U', false), 'Û', 'U', false), 'Ü', 'U', false),
                'Ç', 'C', false), " ");

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < filtered.length(); ++i) {
            char c = filtered.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                builder.append(c);
            }
        }

        String result = builder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        // The merge runs after spaces are gone. SPORT TV 2 HD becomes SPORT TV 2 once the quality
        // tag is blanked, then SPORTTV2 after filtering, then SPORTV2 here, which is the same key
        // that SPORTV 2 gives.
        String s2 = StringsKt.replace(result, "SPORTTV", "SPORTV", false);
        return s2;
    }

    /**
     * Returns -1 when the family is absent, otherwise the highest number from max down to 2
     * written right after it, or 1 for an unnumbered mention. With ESPN and max 6, the name ESPN4
     * gives 4 and plain ESPN gives 1.
     */
    private final int numberedVariant(String label, String family, int max) {
        if (!StringsKt.contains(label, family, false)) {
            return -1;
        } else {
            for (int k = max; 1 < k; --k) {
                if (StringsKt.contains(label, family + k, false)) {
                    return k;
                }
            }
            return 1;
        }
    }

    /**
     * Turns a game's channel field into distinct normalized labels in first-seen order, or an
     * empty list for null or blank input. For SporTV (SPORTV2/Globo), ESPN the outer split keeps
     * the slash inside the parentheses, which gives SPORTV2, GLOBO, SPORTV and ESPN.
     */
    private final List<String> parseLabels(String canal) {
        if (canal != null && !StringsKt.isBlank(canal)) {
            Collection<String> labels = new LinkedHashSet<>();

            for (String part : OUTER_SPLIT_REGEX.split(canal, 0)) {
                CharSequence trimmed = StringsKt.trim(part).toString();
                if (trimmed.length() != 0) {
                    // Aliases inside parentheses count as labels of their own.
                    MatchResult inner = PAREN_REGEX.find(trimmed, 0);
                    if (inner != null) {
                        for (String alias : SPLIT_REGEX.split(inner.getGroupValues().get(1), 0)) {
                            String normalizedAlias = INSTANCE.normalize(alias);
                            if (normalizedAlias.length() >= 2) {
                                labels.add(normalizedAlias);
                            }
                        }
                    }

                    // The outer text is kept with every parenthesized group blanked, so the part
                    // before the aliases becomes a label too.
                    String outer = INSTANCE.normalize(PAREN_REGEX.replace(trimmed, " "));
                    if (outer.length() >= 2) {
                        labels.add(outer);
                    }
                }
            }

            return CollectionsKt.toList(labels);
        } else {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Uses the priority of the first matching brand key, or 20 for an unknown brand, and subtracts
     * 1000 when the name contains PPV. ESPNPPV therefore ranks 100 - 1000 = -900, below any name
     * without PPV.
     */
    final int priorityRank(String nch) {
        Map.Entry<String, Integer> found = null;
        for (Map.Entry<String, Integer> entry : BRAND_PRIORITY.entrySet()) {
            String key = entry.getKey();
            Intrinsics.checkNotNullExpressionValue(key, "<get-key>(...)");
            if (StringsKt.contains(nch, key, false)) {
                found = entry;
                break;
            }
        }

        Integer value = found != null ? found.getValue() : null;
        if (value == null) {
            value = 20;
        }

        int v = value;
        return StringsKt.contains(nch, "PPV", false) ? v - 1000 : v;
    }

    /**
     * Rates one normalized channel name against one normalized label, where -1 means no match and
     * callers keep only scores of zero or more. Exact equality scores 1000, a shared brand family
     * 800, the label inside the name 650, and the name inside the label 500.
     */
    final int score(String nch, String ml) {
        if (Intrinsics.areEqual(nch, ml)) {
            return 1000;
        }

        // Only the first family in list order that appears in either string decides the result. A
        // family present on just one side rejects the pair, so a brand channel never matches a
        // label without that brand unless the two strings are equal.
        for (Pair<String, Integer> it : BRAND_FAMILIES) {
            String family = it.component1();
            int max = it.component2();
            boolean inNch = StringsKt.contains(nch, family, false);
            boolean inMl = StringsKt.contains(ml, family, false);
            if (inNch || inMl) {
                if (inNch && inMl) {
                    if (Intrinsics.areEqual(family, "PREMIERE") && StringsKt.contains(nch, "UNIVERSAL", false)) {
                        return -1;
                    }

                    // A numbered label matches only the same number: label ESPN3 rejects channel
                    // ESPN2, while label ESPN, variant 1, accepts ESPN2.
                    int n = numberedVariant(nch, family, max);
                    int m = numberedVariant(ml, family, max);
                    if (m > 1 && n != m) {
                        return -1;
                    }

                    return 800;
                }

                return -1;
            }
        }

        if (ml.length() >= 3 && StringsKt.contains(nch, ml, false)) {
            return 650;
        } else if (nch.length() >= 3 && StringsKt.contains(ml, nch, false)) {
            return 500;
        }

        return -1;
    }

    /**
     * Picks the game whose channel field best names the given channel. It returns null when the
     * name normalizes to fewer than two characters or when no game's best label score reaches
     * zero.
     */
    public final GameEntry findGameForChannel(Channel channel, List<GameEntry> games) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(games, "games");

        String nch = INSTANCE.normalize(INSTANCE.channelName(channel));
        if (nch.length() < 2) {
            return null;
        } else {
            Collection<Pair<GameEntry, Integer>> candidates = new ArrayList<>();
            for (GameEntry game : games) {
                Pair<GameEntry, Integer> candidate;

                List<String> labels = INSTANCE.parseLabels(game.getCanal());
                if (!labels.isEmpty()) {
                    Iterator<String> ml = labels.iterator();
                    if (ml.hasNext()) {
                        String first = ml.next();
                        int best = INSTANCE.score(nch, first);

                        while (ml.hasNext()) {
                            String label = ml.next();
                            int score = INSTANCE.score(nch, label);
                            if (best < score) {
                                best = score;
                            }
                        }

                        candidate = best >= 0 ? TuplesKt.to(game, best) : null;
                    } else {
                        throw new NoSuchElementException();
                    }
                } else {
                    candidate = null;
                }

                if (candidate != null) {
                    candidates.add(candidate);
                }
            }

            // Best game status first, then highest match score.
            Comparator byRank = new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    Pair m = (Pair) a;
                    GameStatusHelper helper = GameStatusHelper.INSTANCE;
                    return ComparisonsKt.compareValues(helper.sortRank((GameEntry) m.getFirst()), helper.sortRank((GameEntry) ((Pair) b).getFirst()));
                }
            };
            // Lower status rank from GameStatusHelper comes first, then the higher match score;
            // sortedWith is stable, so full ties keep the order of games.
            List sorted = CollectionsKt.sortedWith(candidates, new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    int res = byRank.compare(a, b);
                    if (res != 0) {
                        return res;
                    } else {
                        Pair second = (Pair) b;
                        Pair first = (Pair) a;
                        return ComparisonsKt.compareValues((Comparable) second.getSecond(), (Comparable) first.getSecond());
                    }
                }
            });
            Pair best = (Pair) CollectionsKt.firstOrNull(sorted);
            return best != null ? (GameEntry) best.getFirst() : null;
        }
    }

    /**
     * Returns up to forty catalog channels that match a game's channel field, best first, or an
     * empty list when the field yields no labels. Channels pass through ChannelHasName, are
     * deduplicated by chid, and are then scored by ChannelScorer, which drops channels that do not
     * match.
     */
    public final List<Channel> matchChannels(String canal, List<Channel> catalog) {
        Intrinsics.checkNotNullParameter(catalog, "catalog");

        List<String> labels = parseLabels(canal);
        if (labels.isEmpty()) {
            return CollectionsKt.emptyList();
        } else {
            Sequence scored = SequencesKt.mapNotNull(
                    SequencesKt.distinctBy(SequencesKt.filter(CollectionsKt.asSequence(catalog), ChannelHasName.INSTANCE), ChannelIdOf.INSTANCE),
                    new ChannelScorer(labels));

            // Highest score first, then highest brand priority.
            Comparator byScore = new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    return ComparisonsKt.compareValues((Comparable) ((Triple) b).getSecond(), (Comparable) ((Triple) a).getSecond());
                }
            };
            Sequence sorted = SequencesKt.sortedWith(scored, new Comparator() {
                @Override
                public final int compare(Object a, Object b) {
                    int res = byScore.compare(a, b);
                    if (res != 0) {
                        return res;
                    } else {
                        Triple second = (Triple) b;
                        Triple first = (Triple) a;
                        return ComparisonsKt.compareValues((Comparable) second.getThird(), (Comparable) first.getThird());
                    }
                }
            });
            // After sorting, the mapping drops the score and priority. take caps the list at
            // forty, but the sort still consumes the whole scored sequence.
            Sequence channels = SequencesKt.map(sorted, ScoredChannelToChannel.INSTANCE);
            return SequencesKt.toList(SequencesKt.take(channels, 40));
        }
    }
}
