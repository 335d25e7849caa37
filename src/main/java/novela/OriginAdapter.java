/*
 * Shows a horizontal list of origins, one emoji, label and count per item. setOrigins copies the
 * given list into its own and rebinds everything. Each bind attaches a click listener that hands
 * the bound origin to the callback, and a key listener that keeps DPAD focus from leaving either
 * end of the row.
 */
package novela;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.ui.binding.ItemNovelaOriginBinding;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class OriginAdapter extends RecyclerView.Adapter {
   private final Function1 onItemClicked;
   private final List origins;

   public OriginAdapter(Function1 onClicked) {
      super();
      Intrinsics.checkNotNullParameter(onClicked, "onClicked");
      this.onItemClicked = onClicked;
      this.origins = new ArrayList();
   }

   /**
    * Passes the origin captured when the item was bound, not one read again by position at click
    * time.
    */
   private static final void handleClick(OriginAdapter adapter, NovelaOrigin origin, View view) {
      Intrinsics.checkNotNullParameter(adapter, "this$0");
      Intrinsics.checkNotNullParameter(origin, "$origin");
      adapter.onItemClicked.invoke(origin);
   }

   // Consumes DPAD left on the first item and DPAD right on the last one so focus stays in the row.
   private static final boolean handleKey(OriginHolder holder, OriginAdapter adapter, View view, int keyCode, KeyEvent event) {
      Intrinsics.checkNotNullParameter(holder, "$holder");
      Intrinsics.checkNotNullParameter(adapter, "this$0");
      // getBindingAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder has no
      // valid position; then the key is not consumed.
      int position = holder.getBindingAdapterPosition();
      boolean hasPosition;
      if (position == -1) {
         hasPosition = false;
      } else {
         hasPosition = true;
      }

      if (hasPosition) {
         // Returning true consumes the key. With 5 origins: left at position 0 and right at
         // position 4 are consumed, while right at position 2 or any other key returns false and
         // moves focus as usual.
         if ((keyCode != 21 || position != 0) && (keyCode != 22 || position != adapter.getItemCount() - 1)) {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   public void bindOrigin(final OriginHolder holder, final int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      // The position must be below getItemCount, which holds because this is only called through
      // onBindViewHolder.
      final NovelaOrigin origin = (NovelaOrigin) this.origins.get(position);
      holder.getBinding().emojiText.setText(origin.getEmoji());
      holder.getBinding().labelText.setText(origin.getLabel());
      holder.getBinding().countText.setText(origin.getCountText());
      // Both listeners are set again on every bind, so a recycled view drops the listeners of the
      // origin it showed before.
      holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            OriginAdapter.handleClick(OriginAdapter.this, origin, view);
         }
      });
      holder.getBinding().getRoot().setOnKeyListener(new View.OnKeyListener() {
         public boolean onKey(View view, int keyCode, KeyEvent event) {
            return OriginAdapter.handleKey(holder, OriginAdapter.this, view, keyCode, event);
         }
      });
   }

   @Override
   public OriginHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // attachToRoot is false because RecyclerView adds the item view itself.
      ItemNovelaOriginBinding binding = ItemNovelaOriginBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
      return new OriginHolder(binding);
   }

   /**
    * The list is copied, so later changes to the caller's list are not shown until setOrigins is
    * called again.
    */
   public final void setOrigins(List newOrigins) {
      Intrinsics.checkNotNullParameter(newOrigins, "newOrigins");
      this.origins.clear();
      this.origins.addAll(newOrigins);
      this.notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.origins.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only ever creates OriginHolder instances.
      this.bindOrigin((OriginHolder) holder, position);
   }

   public static final class OriginHolder extends RecyclerView.ViewHolder {
      private final ItemNovelaOriginBinding binding;

      public OriginHolder(ItemNovelaOriginBinding binding) {
         super(binding.getRoot());
         Intrinsics.checkNotNullParameter(binding, "binding");
         this.binding = binding;
      }

      public final ItemNovelaOriginBinding getBinding() {
         return this.binding;
      }
   }
}
