/*
 * Sealed set of three shelf actions: a chosen poster carrying its item and an optional highlight,
 * a "see all" naming a category and subgenre, and a chosen Continue Watching entry. Each variant
 * is an immutable holder whose equals, hashCode and toString are built from its fields, so two
 * actions with equal fields compare equal and print alike. The permits clause and the private
 * constructor together limit subclasses to these three nested classes.
 */
package com.obmeno.tv.ui.vod;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmeno.tv.vod.ContinueWatchingEntry;
import com.obmeno.tv.vod.MovieHighlight;
import com.obmeno.tv.vod.VodItemEntity;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract sealed class VodShelfAction
        permits VodShelfAction.Poster, VodShelfAction.SeeAll, VodShelfAction.ContinueWatching {
    /**
     * A poster was chosen. {@link #getHighlight()} may be null.
     *
     * <p>Equality is structural.
     */
    public static final class Poster extends VodShelfAction {
        @NonNull private final VodItemEntity item;
        @Nullable private final MovieHighlight highlight;
        public Poster(@NonNull VodItemEntity item) {
            this(item, null);
        }
        public Poster(@NonNull VodItemEntity item, @Nullable MovieHighlight highlight) {
            this.item = item;
            this.highlight = highlight;
        }
        /**
         * Default-argument bridge: bit 2 of mask means the highlight was omitted. Mask 2 yields a
         * null highlight whatever value is passed, mask 0 keeps the passed value, and the marker
         * is unused.
         */
        public Poster(VodItemEntity item, MovieHighlight highlight, int mask, DefaultConstructorMarker marker) {
            this(item, (mask & 2) != 0 ? null : highlight);
        }
        @Nullable public final MovieHighlight getHighlight() { return highlight; }
        @NonNull public final VodItemEntity getItem() { return item; }
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Poster)) return false;
            Poster other = (Poster) o;
            // Highlight is an enum, so identity comparison is enough here. Two null highlights
            // count as equal, and a null against a value does not.
            return item.equals(other.item) && highlight == other.highlight;
        }
        @Override public int hashCode() {
            int h = item.hashCode();
            // Uses the usual 31-multiplier combine, and a null highlight adds 0, so Poster(item)
            // hashes as 31 times item.hashCode().
            h = 31 * h + (highlight == null ? 0 : highlight.hashCode());
            return h;
        }
        @Override public String toString() {
            return "Poster(item=" + item + ", highlight=" + highlight + ")";
        }
    }

    /** "See all" was chosen for a category and subgenre. */
    public static final class SeeAll extends VodShelfAction {
        @NonNull private final String category;
        @NonNull private final String subgenre;
        public SeeAll(@NonNull String category, @NonNull String subgenre) {
            this.category = category;
            this.subgenre = subgenre;
        }
        @NonNull public final String getCategory() { return category; }
        @NonNull public final String getSubgenre() { return subgenre; }
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SeeAll)) return false;
            SeeAll other = (SeeAll) o;
            return category.equals(other.category) && subgenre.equals(other.subgenre);
        }
        @Override public int hashCode() {
            // Order matters: swapping category and subgenre changes the hash, which matches equals
            // treating them as distinct fields.
            return 31 * category.hashCode() + subgenre.hashCode();
        }
        @Override public String toString() {
            return "SeeAll(category=" + category + ", subgenre=" + subgenre + ")";
        }
    }

    /** A Continue Watching card was chosen. Carries the entry. */
    public static final class ContinueWatching extends VodShelfAction {
        private final ContinueWatchingEntry entry;
        public ContinueWatching(ContinueWatchingEntry entry) { this.entry = entry; }
        public final ContinueWatchingEntry getEntry() { return entry; }
        @Override public boolean equals(Object o) {
            // Delegates to the entry's equals, so this equality is only as structural as
            // ContinueWatchingEntry defines it.
            return this == o || (o instanceof ContinueWatching && entry.equals(((ContinueWatching) o).entry));
        }
        @Override public int hashCode() { return entry.hashCode(); }
        @Override public String toString() { return "ContinueWatching(entry=" + entry + ")"; }
    }

    private VodShelfAction() {}

    /**
     * Public marker-taking entry point to the private constructor; its argument is ignored.
     */
    public VodShelfAction(DefaultConstructorMarker marker) {
        this();
    }
}
