/*
 * Immutable pair of a subgenre key and its display title, with value equality over both fields and
 * a readable toString.
 */
package app.vod.ui;

import kotlin.jvm.internal.Intrinsics;

public final class VodSubgenreEntry {
    private final String key;
    private final String title;

    public VodSubgenreEntry(String key, String title) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(title, "title");
        this.key = key;
        this.title = title;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VodSubgenreEntry)) {
            return false;
        }
        VodSubgenreEntry vodSubgenreEntry = (VodSubgenreEntry) other;
        // Equality needs both key and title to match, while SubgenreAdapter selects rows by key
        // alone.
        return Intrinsics.areEqual(this.key, vodSubgenreEntry.key) && Intrinsics.areEqual(this.title, vodSubgenreEntry.title);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of the two field hashes, consistent with equals.
        return (this.key.hashCode() * 31) + this.title.hashCode();
    }

    @Override
    public String toString() {
        return "VodSubgenreEntry(key=" + this.key + ", title=" + this.title + ")";
    }
}
