/*
 * Immutable value for one row of the group list. It holds a key used to match the selected row, a
 * display title, an item count where -1 hides the count, and two flags, panel and chevron.
 * GroupAdapter reads panel to route right-key and click events to the sub-item callback, and reads
 * chevron to show the arrow. equals and hashCode compare all five fields.
 */
package ui;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DisplayGroup {
   private final String key;
   private final String title;
   private final int count;
   private final boolean panel;
   private final boolean chevron;

   public DisplayGroup(String key, String title, int count, boolean panel, boolean chevron) {
      super();
      this.key = key;
      this.title = title;
      this.count = count;
      this.panel = panel;
      this.chevron = chevron;
   }

   // Kotlin default-arguments constructor: bit 4 = count, 8 = panel, 16 = chevron (defaults to panel)
   public DisplayGroup(String key, String title, int count, boolean panel, boolean chevron, int mask, DefaultConstructorMarker marker) {
      // Worked cases: mask 20 (count and chevron defaulted) with panel true gives count -1, panel
      // true and chevron true; mask 24 gives panel false and chevron false whatever was passed.
      this(key, title,
            (mask & 4) != 0 ? -1 : count,
            (mask & 8) != 0 ? false : panel,
            (mask & 16) != 0 ? ((mask & 8) != 0 ? false : panel) : chevron);
   }

   public final boolean getChevron() {
      return this.chevron;
   }

   public final int getCount() {
      return this.count;
   }

   public final String getKey() {
      return this.key;
   }

   public final String getTitle() {
      return this.title;
   }

   public final boolean isPanel() {
      return this.panel;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof DisplayGroup)) {
         return false;
      } else {
         DisplayGroup other = (DisplayGroup)o;
         if (!Intrinsics.areEqual(this.key, other.key)) {
            return false;
         } else if (!Intrinsics.areEqual(this.title, other.title)) {
            return false;
         } else if (this.count != other.count) {
            return false;
         } else if (this.panel != other.panel) {
            return false;
         } else {
            return this.chevron == other.chevron;
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines the fields in the same order as equals with a multiplier of 31, so equal groups
      // hash alike.
      return (((this.key.hashCode() * 31 + this.title.hashCode()) * 31 + Integer.hashCode(this.count)) * 31 + Boolean.hashCode(this.panel)) * 31 + Boolean.hashCode(this.chevron);
   }

   @Override
   public String toString() {
      return "DisplayGroup(key=" + this.key + ", title=" + this.title + ", count=" + this.count + ", isPanel=" + this.panel + ", chevron=" + this.chevron + ")";
   }
}
