/*
 * Immutable pairing of a shelf title with its list of items, which NovelaAdapter shows as one
 * titled row. The list is stored by reference, so equality and the hash follow its current
 * contents.
 */
package novela;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class NovelaShelf {
   private final String title;
   private final List items;

   public NovelaShelf(String title, List items) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(items, "items");
      this.title = title;
      this.items = items;
   }

   public final List getItems() {
      return this.items;
   }

   public final String getTitle() {
      return this.title;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof NovelaShelf)) {
         return false;
      } else {
         NovelaShelf shelf = (NovelaShelf) other;
         if (!Intrinsics.areEqual(this.title, shelf.title)) {
            return false;
         } else {
            // List equality compares elements pairwise in order, so the same items in another
            // order are not equal.
            return Intrinsics.areEqual(this.items, shelf.items);
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines the title hash and the list's content-based hash with the multiplier 31.
      return this.title.hashCode() * 31 + this.items.hashCode();
   }

   @Override
   public String toString() {
      return "NovelaShelf(title=" + this.title + ", items=" + this.items + ")";
   }
}
