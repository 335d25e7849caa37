/*
 * Immutable value holding five non-null strings for one origin entry. OriginAdapter shows the
 * emoji, label and count text, and passes the whole object, including category and subgenre, to
 * its click callback. Two instances are equal only when all five strings are equal, and hashCode
 * combines the same five fields, so the two methods stay consistent.
 */
package novela;

import kotlin.jvm.internal.Intrinsics;

public final class NovelaOrigin {
   private final String emoji;
   private final String label;
   private final String countText;
   private final String category;
   private final String subgenre;

   public NovelaOrigin(String emoji, String label, String countText, String category, String subgenre) {
      Intrinsics.checkNotNullParameter(emoji, "emoji");
      Intrinsics.checkNotNullParameter(label, "label");
      Intrinsics.checkNotNullParameter(countText, "countText");
      Intrinsics.checkNotNullParameter(category, "category");
      Intrinsics.checkNotNullParameter(subgenre, "subgenre");
      this.emoji = emoji;
      this.label = label;
      this.countText = countText;
      this.category = category;
      this.subgenre = subgenre;
   }

   public final String getCategory() {
      return this.category;
   }

   public final String getCountText() {
      return this.countText;
   }

   public final String getEmoji() {
      return this.emoji;
   }

   public final String getLabel() {
      return this.label;
   }

   public final String getSubgenre() {
      return this.subgenre;
   }

   @Override
   public boolean equals(Object other) {
      // A reference to the same object is equal at once; otherwise the fields are compared in
      // declaration order, stopping at the first mismatch.
      if (this == other) {
         return true;
      } else if (!(other instanceof NovelaOrigin)) {
         return false;
      } else {
         NovelaOrigin origin = (NovelaOrigin) other;
         if (!Intrinsics.areEqual(this.emoji, origin.emoji)) {
            return false;
         } else if (!Intrinsics.areEqual(this.label, origin.label)) {
            return false;
         } else if (!Intrinsics.areEqual(this.countText, origin.countText)) {
            return false;
         } else if (!Intrinsics.areEqual(this.category, origin.category)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.subgenre, origin.subgenre);
         }
      }
   }

   @Override
   public int hashCode() {
      // Uses the usual base-31 polynomial in the order emoji, label, countText, category,
      // subgenre, so swapping two field values usually changes the hash. No field can be null, so
      // each hashCode call is made without a null check.
      return (((this.emoji.hashCode() * 31 + this.label.hashCode()) * 31 + this.countText.hashCode()) * 31 + this.category.hashCode()) * 31 + this.subgenre.hashCode();
   }

   @Override
   public String toString() {
      // Lists all five fields in declaration order.
      return "NovelaOrigin(emoji=" + this.emoji + ", label=" + this.label + ", countText=" + this.countText + ", category=" + this.category + ", subgenre=" + this.subgenre + ")";
   }
}
