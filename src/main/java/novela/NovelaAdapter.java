/*
 * Builds a vertical list whose row 0 shows a horizontal strip of origins and whose later rows each
 * show one shelf title above its own horizontal poster list. setData replaces both data sets and
 * calls notifyDataSetChanged, so every row is bound again. getItemViewType maps the position to a
 * view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row.
 * Each bind creates a new nested adapter and hands it the stored callbacks and the coroutine
 * scope.
 */
package novela;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import app.ui.binding.ItemNovelaOriginsBinding;
import app.ui.binding.ItemNovelaShelfBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NovelaAdapter extends RecyclerView.Adapter {
   public static final NovelaAdapter.Companion Companion = new NovelaAdapter.Companion(null);
   /**
    * Passed as is to every PosterAdapter; unlike the three callbacks, the constructor does not
    * null-check it.
    */
   private final CoroutineScope imageLoader;
   private final Function1 onOriginClicked;
   private final Function1 onPosterClicked;
   private final Function1 onPosterFocused;
   /**
    * setData stores the caller's list itself, so later changes to that list show up the next time
    * row 0 is bound.
    */
   private List origins;
   /**
    * setData copies shelves into this list, so changes the caller makes to its own list afterwards
    * are not seen.
    */
   private final List shelves;

   public NovelaAdapter(Function1 onOriginClicked, Function1 onPosterFocused, Function1 onPosterClicked, CoroutineScope imageLoader) {
      Intrinsics.checkNotNullParameter(onOriginClicked, "onOriginClicked");
      Intrinsics.checkNotNullParameter(onPosterFocused, "onPosterFocused");
      Intrinsics.checkNotNullParameter(onPosterClicked, "onPosterClicked");
      this.onOriginClicked = onOriginClicked;
      this.onPosterFocused = onPosterFocused;
      this.onPosterClicked = onPosterClicked;
      this.imageLoader = imageLoader;
      this.origins = CollectionsKt.emptyList();
      this.shelves = new ArrayList();
   }

   /**
    * Neither list may be null, but both may be empty; with no shelves the list still has one row,
    * the origins strip.
    */
   public final void setData(List newOrigins, List newShelves) {
      Intrinsics.checkNotNullParameter(newOrigins, "newOrigins");
      Intrinsics.checkNotNullParameter(newShelves, "newShelves");
      this.origins = newOrigins;
      this.shelves.clear();
      this.shelves.addAll(newShelves);
      this.notifyDataSetChanged();
   }

   // The first row is the origins strip, every following row is one shelf.
   @Override
   public int getItemCount() {
      return this.shelves.size() + 1;
   }

   @Override
   public int getItemViewType(int position) {
      short viewType;
      // Position 0 gives type 0 (origins); any other position gives type 1. For example, position
      // 3 is a shelf row that reads shelves index 2.
      if (position == 0) {
         viewType = 0;
      } else {
         viewType = 1;
      }

      return viewType;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      // The row kind is chosen by the holder's class, which onCreateViewHolder picked from the
      // view type.
      if (holder instanceof NovelaAdapter.OriginsRowHolder) {
         OriginAdapter originAdapter = new OriginAdapter(this.onOriginClicked);
         NovelaAdapter.OriginsRowHolder originsHolder = (NovelaAdapter.OriginsRowHolder) holder;
         // A LinearLayoutManager with orientation 0 (horizontal) and no reverse layout; nested
         // scrolling is then turned off for the inner list.
         originsHolder.getBinding().originsRecycler.setLayoutManager(new LinearLayoutManager(originsHolder.getBinding().getRoot().getContext(), 0, false));
         originsHolder.getBinding().originsRecycler.setAdapter(originAdapter);
         originsHolder.getBinding().originsRecycler.setNestedScrollingEnabled(false);
         originAdapter.setOrigins(this.origins);
      } else if (holder instanceof NovelaAdapter.ShelfRowHolder) {
         // Subtracting one skips the origins row: with n shelves, positions 1 to n map to indexes
         // 0 to n-1, matching the n + 1 count from getItemCount.
         NovelaShelf shelf = (NovelaShelf) this.shelves.get(position - 1);
         PosterAdapter posterAdapter = new PosterAdapter(this.onPosterFocused, this.onPosterClicked, this.imageLoader, null);
         NovelaAdapter.ShelfRowHolder shelfHolder = (NovelaAdapter.ShelfRowHolder) holder;
         shelfHolder.getBinding().shelfTitle.setText(shelf.getTitle());
         shelfHolder.getBinding().postersRecycler.setLayoutManager(new LinearLayoutManager(shelfHolder.getBinding().getRoot().getContext(), 0, false));
         shelfHolder.getBinding().postersRecycler.setAdapter(posterAdapter);
         shelfHolder.getBinding().postersRecycler.setNestedScrollingEnabled(false);
         posterAdapter.setItems(shelf.getItems());
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      RecyclerView.ViewHolder holder;
      // Type 0 inflates the origins layout and every other value inflates the shelf layout;
      // attachToRoot is false because RecyclerView attaches the row itself.
      if (viewType == 0) {
         ItemNovelaOriginsBinding originsBinding = ItemNovelaOriginsBinding.inflate(inflater, parent, false);
         Intrinsics.checkNotNullExpressionValue(originsBinding, "inflate(...)");
         holder = new NovelaAdapter.OriginsRowHolder(originsBinding);
      } else {
         ItemNovelaShelfBinding shelfBinding = ItemNovelaShelfBinding.inflate(inflater, parent, false);
         Intrinsics.checkNotNullExpressionValue(shelfBinding, "inflate(...)");
         holder = new NovelaAdapter.ShelfRowHolder(shelfBinding);
      }

      return holder;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Keeps the inflated origins binding so that onBindViewHolder can reach the inner recycler.
    */
   public static final class OriginsRowHolder extends RecyclerView.ViewHolder {
      private final ItemNovelaOriginsBinding binding;

      public OriginsRowHolder(ItemNovelaOriginsBinding binding) {
         super(binding.getRoot());
         Intrinsics.checkNotNullParameter(binding, "binding");
         this.binding = binding;
      }

      public final ItemNovelaOriginsBinding getBinding() {
         return this.binding;
      }
   }

   public static final class ShelfRowHolder extends RecyclerView.ViewHolder {
      private final ItemNovelaShelfBinding binding;

      public ShelfRowHolder(ItemNovelaShelfBinding binding) {
         super(binding.getRoot());
         Intrinsics.checkNotNullParameter(binding, "binding");
         this.binding = binding;
      }

      public final ItemNovelaShelfBinding getBinding() {
         return this.binding;
      }
   }
}
