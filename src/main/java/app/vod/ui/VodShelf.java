/*
 * Holds one shelf row as an immutable value: a title, its list of VodShelfAction entries, and a
 * flag for Continue Watching shelves. The two-argument constructor and the mask constructor both
 * default the flag to false. equals, hashCode and toString cover all three fields, so two shelves
 * with an equal title, equal lists and the same flag compare equal.
 */
package app.vod.ui;

import androidx.annotation.NonNull;
import com.obmeno.tv.ui.vod.VodShelfAction;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * One shelf row: [title] is its heading, [items] is the content, and
 * [isContinueWatching] flags Continue Watching shelves.
 */
public final class VodShelf {
    private final @NonNull String title;
    /**
     * The list reference is stored as given, so equality and hashing follow the caller's list if
     * that list later changes.
     */
    private final @NonNull List<VodShelfAction> items;
    private final boolean isContinueWatching;

    public VodShelf(@NonNull String title, @NonNull List<VodShelfAction> items) {
        this(title, items, false);
    }

    public VodShelf(@NonNull String title, @NonNull List<VodShelfAction> items, boolean isContinueWatching) {
        this.title = title;
        this.items = items;
        this.isContinueWatching = isContinueWatching;
    }

    /**
     * Bit 4 of the mask selects the default: for example, a mask of 4 yields false whatever flag
     * is passed, and a mask of 0 keeps the passed flag.
     */
    public VodShelf(String title, List items, boolean isContinueWatching, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this.title = title;
        this.items = items;
        this.isContinueWatching = (i & 4) != 0 ? false : isContinueWatching;
    }

    public final List<VodShelfAction> getItems() {
        return this.items;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isContinueWatching() {
        return this.isContinueWatching;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VodShelf)) {
            return false;
        }
        VodShelf vodShelf = (VodShelf) obj;
        if (!Intrinsics.areEqual(this.title, vodShelf.title)) {
            return false;
        }
        // The lists are compared with their own equals, so they must hold equal elements in the
        // same order.
        return Intrinsics.areEqual(this.items, vodShelf.items) && this.isContinueWatching == vodShelf.isContinueWatching;
    }

    public int hashCode() {
        // Combines the three field hashes with a multiplier of 31, so any change in title, list or
        // flag changes the result.
        return (((this.title.hashCode() * 31) + this.items.hashCode()) * 31) + Boolean.hashCode(this.isContinueWatching);
    }

    public String toString() {
        return "VodShelf(title=" + this.title + ", items=" + this.items + ", isContinueWatching=" + this.isContinueWatching + ")";
    }
}
