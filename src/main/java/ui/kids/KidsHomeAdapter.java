/*
 * Top-level RecyclerView adapter for the kids home screen. Position 0 is a single row holding a
 * horizontal WorldsAdapter, and each following position is a shelf row with a title and a
 * horizontal PosterAdapter. updateContent replaces both data sets and refreshes every row. The two
 * click callbacks given to the constructor are handed to a fresh nested adapter on every bind.
 */
package ui.kids;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.ui.binding.ShelfRowBinding;
import app.ui.binding.WorldsRowBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class KidsHomeAdapter extends RecyclerView.Adapter {

   public static final Companion Companion = new Companion(null);

   /**
    * The view types returned by getItemViewType and switched on in onCreateViewHolder.
    */
   private static final int TYPE_WORLDS = 0;
   private static final int TYPE_SHELF = 1;

   public static final class WorldsRowHolder extends RecyclerView.ViewHolder {

      private final WorldsRowBinding binding;

      public WorldsRowHolder(WorldsRowBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final WorldsRowBinding getBinding() {
         return this.binding;
      }
   }

   public static final class ShelfRowHolder extends RecyclerView.ViewHolder {

      private final ShelfRowBinding binding;

      public ShelfRowHolder(ShelfRowBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final ShelfRowBinding getBinding() {
         return this.binding;
      }
   }

   private final Function1 onWorldClicked;
   private final Function1 onPosterClicked;

   /**
    * Reassigned to the caller's list itself in updateContent, while shelves copies elements into
    * its own list.
    */
   private List worlds;

   private final List shelves;

   public KidsHomeAdapter(Function1 onWorldClicked, Function1 onPosterClicked) {
      super();
      Intrinsics.checkNotNullParameter(onWorldClicked, "onWorldClicked");
      Intrinsics.checkNotNullParameter(onPosterClicked, "onPosterClicked");
      this.onWorldClicked = onWorldClicked;
      this.onPosterClicked = onPosterClicked;
      // Starts empty, so row 0 binds an empty worlds row before the first updateContent.
      this.worlds = CollectionsKt.emptyList();
      this.shelves = new ArrayList();
   }

   public final void updateContent(List newWorlds, List newShelves) {
      Intrinsics.checkNotNullParameter(newWorlds, "newWorlds");
      Intrinsics.checkNotNullParameter(newShelves, "newShelves");
      this.worlds = newWorlds;
      this.shelves.clear();
      this.shelves.addAll(newShelves);
      // Rebinds every row, which builds new nested adapters and layout managers for each.
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      // The worlds row is always counted, even when worlds is empty. For example, three shelves
      // give four items.
      return 1 + this.shelves.size();
   }

   @Override
   public int getItemViewType(int position) {
      // Only position 0 is the worlds row, and every later position is a shelf.
      return position == 0 ? TYPE_WORLDS : TYPE_SHELF;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      WorldsAdapter worldsAdapter;
      KidsShelf shelf;
      PosterAdapter posterAdapter;
      Intrinsics.checkNotNullParameter(holder, "holder");
      if (holder instanceof WorldsRowHolder) {
         // A new nested adapter is created on each bind rather than reused from the holder.
         worldsAdapter = new WorldsAdapter(this.onWorldClicked);
         WorldsRowHolder worldsHolder = (WorldsRowHolder) holder;
         // Orientation 0 is LinearLayoutManager.HORIZONTAL, and the layout is not reversed.
         worldsHolder.getBinding().recyclerWorlds.setLayoutManager(new LinearLayoutManager(worldsHolder.getBinding().getRoot().getContext(), 0, false));
         worldsHolder.getBinding().recyclerWorlds.setAdapter(worldsAdapter);
         // Keeps the inner horizontal list out of the outer list's nested scrolling.
         worldsHolder.getBinding().recyclerWorlds.setNestedScrollingEnabled(false);
         worldsAdapter.setWorlds(this.worlds);
      } else if (holder instanceof ShelfRowHolder) {
         // Offset by one for the worlds row, so position 1 reads shelves[0].
         shelf = (KidsShelf) this.shelves.get(position - 1);
         ShelfRowHolder shelfHolder = (ShelfRowHolder) holder;
         shelfHolder.getBinding().textTitle.setText(shelf.getTitle());
         posterAdapter = new PosterAdapter(this.onPosterClicked);
         shelfHolder.getBinding().recyclerPosters.setLayoutManager(new LinearLayoutManager(shelfHolder.getBinding().getRoot().getContext(), 0, false));
         shelfHolder.getBinding().recyclerPosters.setAdapter(posterAdapter);
         shelfHolder.getBinding().recyclerPosters.setNestedScrollingEnabled(false);
         posterAdapter.setItems(shelf.getItems());
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      Intrinsics.checkNotNullParameter(parent, "parent");
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // Any view type other than TYPE_WORLDS inflates a shelf row.
      if (viewType == TYPE_WORLDS) {
         var worldsBinding = WorldsRowBinding.inflate(inflater, parent, false);
         Intrinsics.checkNotNullExpressionValue(worldsBinding, "inflate(...)");
         holder = new WorldsRowHolder(worldsBinding);
      } else {
         var shelfBinding = ShelfRowBinding.inflate(inflater, parent, false);
         Intrinsics.checkNotNullExpressionValue(shelfBinding, "inflate(...)");

         holder = new ShelfRowHolder(shelfBinding);
      }
      return holder;
   }

   public static final class Companion {
      private Companion() {
      }

      // synthetic constructor
      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
