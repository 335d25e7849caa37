/*
 * Sizes RecyclerView children as they attach: each card's layout width is set to a fixed pixel
 * value, and its cover view, when found by id, gets a fixed height. Detaching does nothing, so a
 * card keeps the sizes it was given.
 */
package app.layout;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResIds;

public final class CardWidthBinder implements RecyclerView.OnChildAttachStateChangeListener {
   final int cardWidth;
   final int coverHeight;

   CardWidthBinder(int cardWidth, int coverHeight) {
      this.cardWidth = cardWidth;
      this.coverHeight = coverHeight;
   }

   @Override
   public void onChildViewAttachedToWindow(View card) {
      Intrinsics.checkNotNullParameter(card, "card");
      ViewGroup.LayoutParams cardLp = card.getLayoutParams();
      cardLp.width = this.cardWidth;
      card.setLayoutParams(cardLp);
      View cover = card.findViewById(IdResIds.cardCover);
      // Cards without a cover view get only the width change.
      if (cover != null) {
         ViewGroup.LayoutParams coverLp = cover.getLayoutParams();
         coverLp.height = this.coverHeight;
         cover.setLayoutParams(coverLp);
      }
   }

   @Override
   public void onChildViewDetachedFromWindow(View card) {
      Intrinsics.checkNotNullParameter(card, "card");
   }
}
