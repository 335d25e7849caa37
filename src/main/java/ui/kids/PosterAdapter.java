/*
 * Horizontal poster list for one shelf. setItems copies VodItemEntity items into an owned list and
 * refreshes all rows. Each bind sets the name, starts an asynchronous Coil load of the poster with
 * rounded corners (or clears the image when there is no URL), and wires a click that reports the
 * item to the callback.
 */
package ui.kids;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import coil.Coil;
import coil.util.CoilUtils;
import coil.ImageLoader;

import kotlin.text.StringsKt;

import app.ui.binding.PosterItemBinding;

import app.vod.ui.RoundedCenterCrop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.vod.PosterUrls;
import com.obmeno.tv.vod.VodItemEntity;

import java.util.ArrayList;
import java.util.List;

public final class PosterAdapter extends RecyclerView.Adapter {

   public static final Companion Companion = new Companion(null);

   public static final class PosterHolder extends RecyclerView.ViewHolder {

      private final PosterItemBinding binding;

      public PosterHolder(PosterItemBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final PosterItemBinding getBinding() {
         return this.binding;
      }
   }

   private final Function1 onPosterClicked;

   /**
    * Owned list that only setItems fills, so later changes to the caller's list are not seen.
    */
   private final List items;

   public PosterAdapter(Function1 onClicked) {
      super();
      Intrinsics.checkNotNullParameter(onClicked, "onClicked");
      this.onPosterClicked = onClicked;
      this.items = new ArrayList();
   }

   /**
    * Target of the per-item click lambda. It forwards the item captured at bind time to the
    * callback.
    */
   private static final void onPosterItemClick(PosterAdapter adapter, VodItemEntity item, View it) {
      Intrinsics.checkNotNullParameter(adapter, "this$0");
      Intrinsics.checkNotNullParameter(item, "$item");
      adapter.onPosterClicked.invoke(item);
   }

   public void bindPoster(PosterHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      VodItemEntity item = (VodItemEntity) this.items.get(position);
      holder.getBinding().textName.setText(item.getName());
      String imageUrl = item.getLogoUrl();
      // With no usable URL, dispose cancels any Coil request still pending for this recycled view,
      // so a previous item's image cannot appear later, and then the image is cleared.
      if (imageUrl == null || StringsKt.isBlank(imageUrl)) {
         CoilUtils.dispose(holder.getBinding().imagePoster);
         holder.getBinding().imagePoster.setImageDrawable(null);
      } else {
         // Converts 18 dp to pixels, so density 2.0 gives a 36 px corner radius.
         float radiusPx = 18.0f * holder.itemView.getResources().getDisplayMetrics().density;
         ImageView imagePoster = holder.getBinding().imagePoster;
         Intrinsics.checkNotNullExpressionValue(imagePoster, "imagePoster");
         // Coil receives the URL returned by PosterUrls.card, not the raw logo URL.
         String imageUrl2 = PosterUrls.INSTANCE.card(item.getLogoUrl());
         ImageLoader imageLoader = Coil.imageLoader(imagePoster.getContext());
         var requestBuilder = new coil.request.ImageRequest.Builder(imagePoster.getContext()).data(imageUrl2).target(imagePoster);
         requestBuilder.transformations(new RoundedCenterCrop(radiusPx));
         // Queued asynchronously, and the result is set on imagePoster when it arrives.
         imageLoader.enqueue(requestBuilder.build());
      }
      PosterAdapter self = this;
      // Reset on every bind, so a recycled view always reports the item it currently shows.
      holder.getBinding().getRoot().setOnClickListener((view) -> onPosterItemClick(self, item, view));
   }

   @Override
   public PosterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      var binding = PosterItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");

      return new PosterHolder(binding);
   }

   public final void setItems(List newItems) {
      Intrinsics.checkNotNullParameter(newItems, "newItems");
      this.items.clear();
      this.items.addAll(newItems);
      // Rebinds every poster, which starts new image requests.
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only creates PosterHolder.
      bindPoster((PosterHolder) holder, position);
   }

   public static final class Companion {
      private Companion() {
      }

      // synthetic constructor
      public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
