/*
 * Orders shelf previews for a category and returns a new sorted list. "FILMES" sorts by a fixed
 * genre order, then by total, largest first. "SÉRIES" puts "LEGENDADO" previews last, then sorts
 * by total. Any other category, including null, sorts by total alone. The two composite
 * comparators wrap a primary comparator and fall back to descending total on ties.
 */
package app.vod.ui;

import com.obmeno.tv.vod.VodShelfPreview;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VodShelfSorter {
    public static final VodShelfSorter INSTANCE = new VodShelfSorter();

    /**
     * Rank list for movie subgenres. SubgenreOrder matches exactly, so a subgenre that differs in
     * case or has surrounding spaces counts as unknown.
     */
    private static final List GENRES = CollectionsKt.listOf("LANÇAMENTO", "AÇÃO", "DRAMA", "COMÉDIA", "AVENTURA", "FICÇÃO CIENTÍFICA", "FANTASIA", "TERROR", "THRILLER", "MISTÉRIO", "CRIME", "ROMANCE", "FAMÍLIA", "GUERRA", "FAROESTE", "HISTÓRIA", "DOCUMENTÁRIO", "MÚSICA", "4K", "CINEMA TV", "LEGENDADO", "VARIADOS");

    private VodShelfSorter() {
    }

    /** Orders previews by the position of their subgenre in {@link #GENRES}; unknown subgenres go last. */
    public static final class SubgenreOrder implements Comparator {
        @Override
        public final int compare(Object t, Object t2) {
            VodShelfPreview vodShelfPreview = (VodShelfPreview) t;
            int indexOf = VodShelfSorter.getGenres().indexOf(vodShelfPreview.getSubgenre());
            // Unknown subgenres rank at Integer.MAX_VALUE, so they all tie and their order comes
            // from the total tiebreak.
            Integer firstIndex = Integer.valueOf(indexOf < 0 ? Integer.MAX_VALUE : indexOf);
            VodShelfPreview vodShelfPreview2 = (VodShelfPreview) t2;
            int indexOf2 = VodShelfSorter.getGenres().indexOf(vodShelfPreview2.getSubgenre());
            return ComparisonsKt.compareValues(firstIndex, Integer.valueOf(indexOf2 >= 0 ? indexOf2 : Integer.MAX_VALUE));
        }
    }

    public static final List getGenres() {
        return GENRES;
    }

    /**
     * Example for "FILMES": AÇÃO/5, DRAMA/9 and AÇÃO/12 sort to AÇÃO/12, AÇÃO/5, DRAMA/9, because
     * genre rank decides first and total breaks the tie between the two AÇÃO entries.
     */
    public final List sortPreviews(String category, List previews) {
        Comparator comparator;
        Intrinsics.checkNotNullParameter(previews, "previews");
        if (Intrinsics.areEqual(category, "FILMES")) {
            comparator = new SubgenreThenTotal(new SubgenreOrder());
        } else {
            if (!Intrinsics.areEqual(category, "SÉRIES")) {
                return CollectionsKt.sortedWith(previews, new TotalDescending());
            }
            comparator = new SubtitledThenTotal(new SubtitledLast());
        }
        return CollectionsKt.sortedWith(previews, comparator);
    }

    /** Puts previews whose subgenre is "LEGENDADO" after all others. */
    public static final class SubtitledLast implements Comparator {
        @Override
        public final int compare(Object t, Object t2) {
            // Unlike SubgenreOrder, this check trims and ignores case. Because false sorts before
            // true, "LEGENDADO" moves to the end.
            return ComparisonsKt.compareValues(Boolean.valueOf(StringsKt.equals(StringsKt.trim(((VodShelfPreview) t).getSubgenre()).toString(), "LEGENDADO", true)), Boolean.valueOf(StringsKt.equals(StringsKt.trim(((VodShelfPreview) t2).getSubgenre()).toString(), "LEGENDADO", true)));
        }
    }

    public static final class TotalDescending implements Comparator {
        @Override
        public final int compare(Object t, Object t2) {
            // The arguments are swapped to give descending order.
            return ComparisonsKt.compareValues(((VodShelfPreview) t2).getTotal(), ((VodShelfPreview) t).getTotal());
        }
    }

    public static final class SubgenreThenTotal implements Comparator {
        private final Comparator comparator;

        public SubgenreThenTotal(Comparator comparator) {
            this.comparator = comparator;
        }

        @Override
        public final int compare(Object t, Object t2) {
            int compare = this.comparator.compare(t, t2);
            // Ties on the wrapped comparator are broken by total, larger first.
            return compare == 0 ? ComparisonsKt.compareValues(Integer.valueOf(((VodShelfPreview) t2).getTotal()), Integer.valueOf(((VodShelfPreview) t).getTotal())) : compare;
        }
    }

    public static final class SubtitledThenTotal implements Comparator {
        private final Comparator comparator;

        public SubtitledThenTotal(Comparator comparator) {
            this.comparator = comparator;
        }

        @Override
        public final int compare(Object t, Object t2) {
            int compare = this.comparator.compare(t, t2);
            return compare == 0 ? ComparisonsKt.compareValues(Integer.valueOf(((VodShelfPreview) t2).getTotal()), Integer.valueOf(((VodShelfPreview) t).getTotal())) : compare;
        }
    }
}
