/*
 * Value type for one tile in the kids worlds row. It holds an emoji, label, count text, color hex
 * string and Destination, all checked non-null at construction. equals compares the five fields in
 * order, and hashCode folds them with multiplier 31. WorldsAdapter binds these fields to views and
 * passes the whole object to its click callback.
 */
package ui.kids;

import kotlin.jvm.internal.Intrinsics;

import com.obmeno.tv.ui.kids.Destination;

public final class KidsWorld {

   private final String emoji;

   private final String label;

   private final String countText;

   /**
    * WorldsAdapter passes this to Color.parseColor, so it must be a format that method accepts,
    * such as "#FF8800". Otherwise binding throws IllegalArgumentException.
    */
   private final String colorHex;

   /**
    * Travels with the world object that WorldsAdapter hands to onWorldClicked.
    */
   private final Destination action;

   public KidsWorld(String emoji, String label, String countText, String colorHex, Destination action) {
      Intrinsics.checkNotNullParameter(emoji, "emoji");
      Intrinsics.checkNotNullParameter(label, "label");
      Intrinsics.checkNotNullParameter(countText, "countText");
      Intrinsics.checkNotNullParameter(colorHex, "colorHex");
      Intrinsics.checkNotNullParameter(action, "action");
      this.emoji = emoji;
      this.label = label;
      this.countText = countText;
      this.colorHex = colorHex;
      this.action = action;
   }

   public final Destination getAction() {
      return this.action;
   }

   public final String getColorHex() {
      return this.colorHex;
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

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof KidsWorld)) {
         return false;
      }
      KidsWorld that = (KidsWorld) o;
      if (!Intrinsics.areEqual(this.emoji, that.emoji)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.label, that.label)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.countText, that.countText)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.colorHex, that.colorHex)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.action, that.action)) {
         // All five fields must match for two worlds to be equal.
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Each step is previous*31 plus the next field's hash, in the same order equals checks them,
      // so equal worlds hash equally.
      return (((((((this.emoji.hashCode() * 31) + this.label.hashCode()) * 31) + this.countText.hashCode()) * 31) + this.colorHex.hashCode()) * 31) + this.action.hashCode();
   }

   @Override
   public String toString() {
      return "KidsWorld(emoji=" + this.emoji + ", label=" + this.label + ", countText=" + this.countText + ", colorHex=" + this.colorHex + ", action=" + this.action + ")";
   }
}
