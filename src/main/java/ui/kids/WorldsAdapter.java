/*
 * Horizontal list of KidsWorld tiles. setWorlds copies the worlds into an owned list and refreshes
 * all tiles. Each bind fills the emoji, label and count, tints the background from the world's hex
 * color, reports clicks through the callback, and animates a scale-up while a tile has focus.
 */
package ui.kids;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.ui.binding.WorldItemBinding;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class WorldsAdapter extends RecyclerView.Adapter {

   public static final class WorldHolder extends RecyclerView.ViewHolder {

      private final WorldItemBinding binding;

      public WorldHolder(WorldItemBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final WorldItemBinding getBinding() {
         return this.binding;
      }
   }

   private final Function1 onWorldClicked;

   /**
    * Owned list that only setWorlds fills, so the caller's list can change without affecting this
    * one.
    */
   private final List worlds;

   public WorldsAdapter(Function1 onClicked) {
      super();
      Intrinsics.checkNotNullParameter(onClicked, "onClicked");
      this.onWorldClicked = onClicked;
      this.worlds = new ArrayList();
   }

   /**
    * Target of the per-tile click lambda. It forwards the world captured at bind time.
    */
   private static final void onWorldItemClick(WorldsAdapter adapter, KidsWorld world, View v) {
      Intrinsics.checkNotNullParameter(adapter, "this$0");
      Intrinsics.checkNotNullParameter(world, "$world");
      adapter.onWorldClicked.invoke(world);
   }

   private static final void scaleOnFocus(View v, boolean hasFocus) {
      // Grows the tile to 108% on focus and returns it to 100% on focus loss, animated over 120
      // ms.
      float scale = hasFocus ? 1.08f : 1.0f;
      v.animate().scaleX(scale).scaleY(scale).setDuration(120L).start();
   }

   public void bindWorld(WorldHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      KidsWorld world = (KidsWorld) this.worlds.get(position);
      holder.getBinding().textEmoji.setText(world.getEmoji());
      holder.getBinding().textLabel.setText(world.getLabel());
      holder.getBinding().textCount.setText(world.getCountText());
      // Color.parseColor throws IllegalArgumentException on an unparsable string, so a bad
      // colorHex fails this bind.
      holder.getBinding().viewBackground.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(world.getColorHex())));
      WorldsAdapter self = this;
      // Reset on every bind, so a recycled tile reports its current world.
      holder.getBinding().getRoot().setOnClickListener((view) -> onWorldItemClick(self, world, view));
      // A stateless method reference, identical for every tile.
      holder.getBinding().getRoot().setOnFocusChangeListener(WorldsAdapter::scaleOnFocus);
   }

   @Override
   public WorldHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      var binding = WorldItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
      return new WorldHolder(binding);
   }

   public final void setWorlds(List newWorlds) {
      Intrinsics.checkNotNullParameter(newWorlds, "newWorlds");
      this.worlds.clear();
      this.worlds.addAll(newWorlds);
      // Rebinds every tile from the new list.
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.worlds.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only creates WorldHolder.
      bindWorld((WorldHolder) holder, position);
   }
}
