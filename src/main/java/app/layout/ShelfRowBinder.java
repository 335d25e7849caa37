/*
 * Attaches a CardWidthBinder to the inner card list of each shelf row as the row attaches, passing
 * on its card width and cover height. A tag on the card list records that the listener exists, so
 * a recycled row that reattaches doesn't get a second one.
 */
package app.layout;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResIds;

public final class ShelfRowBinder implements RecyclerView.OnChildAttachStateChangeListener {
   final int cardWidth;
   final int coverHeight;

   ShelfRowBinder(int cardWidth, int coverHeight) {
      this.cardWidth = cardWidth;
      this.coverHeight = coverHeight;
   }

   @Override
   public void onChildViewAttachedToWindow(View shelfRow) {
      Intrinsics.checkNotNullParameter(shelfRow, "shelfRow");
      // The cast throws if the view with that id is not a RecyclerView.
      RecyclerView cards = (RecyclerView)shelfRow.findViewById(IdResIds.cardList);
      if (cards != null) {
         Object tag = cards.getTag(IdResIds.cardList);
         if (!Intrinsics.areEqual(tag, true)) {
            cards.setTag(IdResIds.cardList, true);
            cards.addOnChildAttachStateChangeListener(new CardWidthBinder(this.cardWidth, this.coverHeight));
         }
      }
   }

   @Override
   public void onChildViewDetachedFromWindow(View shelfRow) {
      Intrinsics.checkNotNullParameter(shelfRow, "shelfRow");
   }
}
