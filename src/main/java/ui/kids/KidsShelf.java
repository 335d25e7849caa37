/*
 * Value type pairing a shelf title with its item list. Equality, hash and toString cover both
 * fields, and the list is stored as given rather than copied. KidsHomeAdapter reads the title and
 * items when it binds a shelf row.
 */
package ui.kids;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class KidsShelf {

   private final String title;

   private final List items;

   public KidsShelf(String title, List items) {
      Intrinsics.checkNotNullParameter(title, "title");
      // Both fields must be non-null, and a null argument throws at construction.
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
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof KidsShelf)) {
         return false;
      }
      KidsShelf that = (KidsShelf) o;
      if (!Intrinsics.areEqual(this.title, that.title)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.items, that.items)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Combines both fields with multiplier 31, so equal title and items give equal hashes as
      // equals requires.
      return (this.title.hashCode() * 31) + this.items.hashCode();
   }

   @Override
   public String toString() {
      return "KidsShelf(title=" + this.title + ", items=" + this.items + ")";
   }
}
