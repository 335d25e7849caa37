/*
 * Backs a vertical channel list on a D-pad driven screen. submitChannels fills the list,
 * bindChannel draws each row with its title, logo and favorite star, and per-row listeners turn
 * key, click, long-press and focus events into the constructor callbacks. Two ids are kept apart.
 * selectedChannelId tracks the row that last had focus and lets scrollToSelected return to it.
 * playingChannelId marks the row drawn as playing and is refreshed through partial rebinds that
 * carry the "playing" payload. Focus moves go through focusItemAt, which scrolls first when the
 * target row is not laid out yet, or through ChannelScrollListener when a layout is pending.
 */
package ui;

import coil.Coil;
import coil.ImageLoader;

import coil.request.ImageRequest;
import coil.util.CoilUtils;

import app.resources.DrawableResIds;

import app.ui.binding.ItemChannelBinding;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.network.Channel;
import com.obmeno.tv.network.ChannelName;
import com.obmeno.tv.network.FavoritesPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChannelAdapter extends RecyclerView.Adapter {
   private static final ChannelAdapter.Companion companion = new ChannelAdapter.Companion((DefaultConstructorMarker)null);
   /**
    * Backing list of Channel items, replaced wholesale by submitChannels; adapter positions index
    * straight into it.
    */
   private final List channels;
   /**
    * Chid of the row that last gained focus, or null after submitChannels; scrollToSelected uses
    * it to pick the row to focus.
    */
   private Integer selectedChannelId;
   /**
    * Chid of the channel drawn as playing, or null for none; it is changed through
    * setPlayingChannelId so that the affected rows get rebound.
    */
   private Integer playingChannelId;
   /**
    * Called with the Channel whose row gained focus, while onClicked gets the Channel of a clicked
    * row. The two Function0 callbacks hand focus to the top bar (up on the first row) and to the
    * group list (left).
    */
   private final Function1 onFocused;
   private final Function1 onClicked;
   private final Function0 onFocusTopBar;
   private final Function0 onFocusGroups;

   public ChannelAdapter(Function1 onFocused, Function1 onClicked, Function0 onFocusTopBar, Function0 onFocusGroups) {
      super();
      this.onFocused = onFocused;
      this.onClicked = onClicked;
      this.onFocusTopBar = onFocusTopBar;
      this.onFocusGroups = onFocusGroups;
      this.channels = new ArrayList();
   }

   /**
    * Entry point for ChannelScrollListener, which calls it after the pending layout has run.
    */
   public static final void scrollAndFocus(ChannelAdapter adapter, RecyclerView recyclerView, int index) {
      adapter.focusItemAt(recyclerView, index);
   }

   /**
    * The root view's selected state mirrors only playing, while the name view is also selected
    * while the row holds focus, so a focused row keeps its highlighted title after a rebind.
    */
   private final void updateSelectionState(ChannelAdapter.ChannelViewHolder holder, Channel channel) {
      int chid = channel.getChid();
      Integer playing = this.playingChannelId;
      boolean isPlaying;
      if (playing != null && chid == playing) {
         isPlaying = true;
      } else {
         isPlaying = false;
      }

      holder.getBinding().getRoot().setSelected(isPlaying);
      TextView nameView = holder.getBinding().textChannelName;
      nameView.setSelected(isPlaying || holder.getBinding().getRoot().hasFocus());
   }

   /**
    * Only a LinearLayoutManager is handled; with any other layout manager, or none, the call does
    * nothing. A row that is already laid out is focused at once.
    */
   private final void focusItemAt(RecyclerView rv, int index) {
      RecyclerView.LayoutManager manager = rv.getLayoutManager();
      LinearLayoutManager linearManager;
      if (manager instanceof LinearLayoutManager) {
         linearManager = (LinearLayoutManager)manager;
      } else {
         linearManager = null;
      }

      if (linearManager != null) {
         LinearLayoutManager layoutManager = linearManager;
         View view = layoutManager.findViewByPosition(index);
         if (view != null) {
            view.requestFocus();
         } else {
            // Not laid out yet: scroll to it and focus it once the layout has run
            rv.scrollToPosition(index);
            rv.post(() -> requestFocusAt(layoutManager, index));
         }
      }
   }

   /**
    * Runs from the posted message after the scroll; if the row is still not attached by then,
    * focus stays where it was.
    */
   private static final void requestFocusAt(LinearLayoutManager layoutManager, final int index) {
      View view = layoutManager.findViewByPosition(index);
      if (view != null) {
         view.requestFocus();
      }
   }

   // Key codes 19-21 are DPAD up, down and left; action 0 is ACTION_DOWN
   private static final boolean onChannelKey(int position, ChannelAdapter adapter, View view, int keyCode, KeyEvent event) {
      // Returns true to consume the key. Only key-down events are handled, so the matching key-up
      // passes through unhandled.
      boolean handled = false;
      if (event.getAction() != 0) {
         return false;
      } else {
         ViewParent parent = view.getParent();
         RecyclerView recyclerView;
         if (parent instanceof RecyclerView) {
            recyclerView = (RecyclerView)parent;
         } else {
            recyclerView = null;
         }

         int target;
         switch(keyCode) {
         case 19:
            // Only the first press of up on row 0 hands focus to the top bar. Auto-repeats of a
            // held key are consumed and leave focus on row 0, so holding up does not overshoot out
            // of the list.
            if (position == 0 && event.getRepeatCount() == 0) {
               Function0 focusTopBar = adapter.onFocusTopBar;
               focusTopBar.invoke();
               return true;
            }

            if (position == 0) {
               return true;
            }
            if (recyclerView != null) {
               target = position - 1;
            } else {
               return handled;
            }
            break;
         case 20:
            // Down on the last row, or when the row is not inside a RecyclerView, is consumed so
            // focus cannot leave the list. For example, with 5 channels position 4 stops here and
            // position 3 moves to 4.
            if (recyclerView == null || position >= adapter.channels.size() - 1) {
               return true;
            }

            target = position + 1;
            break;
         case 21:
            Function0 focusGroups = adapter.onFocusGroups;
            focusGroups.invoke();
            return true;
         default:
            return handled;
         }

         // Both up and down arrive here with a neighbouring index, scrolling first if that row is
         // off screen.
         adapter.focusItemAt(recyclerView, target);
         return true;
      }
   }

   private static final void onChannelClick(ChannelAdapter adapter, Channel channel, View it) {
      adapter.onClicked.invoke(channel);
   }

   /**
    * Toggles the stored favorite for this chid, then reads it back to show or hide the star
    * without a full rebind; returning true consumes the long press.
    */
   private static final boolean onChannelLongClick(Context context, Channel channel, ChannelAdapter.ChannelViewHolder holder, View view) {
      FavoritesPreferences preferences = FavoritesPreferences.INSTANCE;
      preferences.toggle(context, channel.getChid());
      holder.getBinding().imageFavorite.setVisibility(preferences.isFavorite(context, channel.getChid()) ? View.VISIBLE : View.GONE);
      return true;
   }

   /**
    * On gaining focus the title is highlighted, the chid is remembered for scrollToSelected and
    * onFocused is called; on losing focus the title stays highlighted only if this channel is the
    * playing one.
    */
   private static final void onChannelFocusChanged(ChannelAdapter.ChannelViewHolder holder, Channel channel, ChannelAdapter adapter, View view, boolean hasFocus) {
      TextView nameView = holder.getBinding().textChannelName;
      boolean selected;
      if (!hasFocus) {
         int chid = channel.getChid();
         Integer playing = adapter.playingChannelId;
         selected = playing != null && chid == playing;
      } else {
         selected = true;
      }

      nameView.setSelected(selected);
      if (hasFocus) {
         adapter.selectedChannelId = channel.getChid();
         adapter.onFocused.invoke(channel);
      }
   }

   /**
    * Focuses the row of selectedChannelId, or row 0 when no id is set or the id is no longer
    * listed. For example, with chids [3, 5, 9] a selected id of 9 gives index 2, while 7 gives 0.
    * An empty list does nothing.
    */
   public final void scrollToSelected(RecyclerView recyclerView) {
      if (this.channels.isEmpty()) return;

      int index = 0;
      Integer selected = this.selectedChannelId;
      if (selected != null) {
         int selectedId = selected;
         Iterator iterator = this.channels.iterator();
         int found = 0;
         while (true) {
            if (!iterator.hasNext()) {
               found = -1;
               break;
            }
            if (((Channel)iterator.next()).getChid() == selectedId) {
               break;
            }
            found++;
         }

         if (found >= 0) {
            index = found;
         }
      }

      // While a layout is pending, rows may not be attached yet, so focusing waits for the next
      // global layout through ChannelScrollListener.
      if (recyclerView.isLayoutRequested()) {
         recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ChannelScrollListener(recyclerView, this, index));
      } else {
         focusItemAt(recyclerView, index);
      }
   }

   /**
    * Sets the whole row on each full bind, fresh listeners included, because a recycled holder
    * keeps whatever the previous channel left on it.
    */
   public void bindChannel(ChannelAdapter.ChannelViewHolder holder, final int position) {
      final Channel channel = (Channel)this.channels.get(position);
      TextView nameView = holder.getBinding().textChannelName;
      ChannelName name = channel.getName();
      String title;
      // The title falls back from the name's init value to the channel id and then to the chid;
      // for example, chid 42 with neither set shows "Canal 42".
      if (name == null || (title = name.getInit()) == null) {
         title = channel.getId();
         if (title == null) {
            title = "Canal " + channel.getChid();
         }
      }

      nameView.setText(title);
      this.updateSelectionState(holder, channel);
      String logoUrl = channel.getLogoUrl();
      // A null or blank URL cancels any pending request and sets the placeholder directly, which
      // also replaces a logo left behind by a recycled view.
      if (logoUrl != null && !StringsKt.isBlank(logoUrl)) {
         ImageView logoView = holder.getBinding().imageChannelLogo;
         ImageLoader imageLoader = Coil.imageLoader(logoView.getContext());
         ImageRequest.Builder request = new ImageRequest.Builder(logoView.getContext()).data(logoUrl).target(logoView);
         request.placeholder(DrawableResIds.ic_channel_placeholder);
         request.error(DrawableResIds.ic_channel_placeholder);
         imageLoader.enqueue(request.build());
      } else {
         CoilUtils.dispose(holder.getBinding().imageChannelLogo);
         holder.getBinding().imageChannelLogo.setImageResource(DrawableResIds.ic_channel_placeholder);
      }

      final Context context = holder.itemView.getContext();
      ImageView favoriteView = holder.getBinding().imageFavorite;
      FavoritesPreferences preferences = FavoritesPreferences.INSTANCE;
      favoriteView.setVisibility(preferences.isFavorite(context, channel.getChid()) ? View.VISIBLE : View.GONE);
      // The listeners capture the position and channel of this bind; a later full bind replaces
      // them.
      holder.getBinding().getRoot().setOnKeyListener((view, keyCode, event) -> onChannelKey(position, this, view, keyCode, event));
      holder.getBinding().getRoot().setOnClickListener(view -> onChannelClick(this, channel, view));
      holder.getBinding().getRoot().setOnLongClickListener(view -> onChannelLongClick(context, channel, holder, view));
      holder.getBinding().getRoot().setOnFocusChangeListener((view, hasFocus) -> onChannelFocusChanged(holder, channel, this, view, hasFocus));
   }

   /**
    * A "playing" payload only refreshes the selection state and leaves text, logo and listeners
    * untouched. Any other payload list goes to the base class, which calls the two-argument
    * onBindViewHolder and so runs a full bindChannel.
    */
   public void bindPayloads(ChannelAdapter.ChannelViewHolder holder, int position, List payloads) {
      if (payloads.contains("playing")) {
         this.updateSelectionState(holder, (Channel)this.channels.get(position));
      } else {
         super.onBindViewHolder(holder, position, payloads);
      }
   }

   @Override
   public ChannelAdapter.ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ItemChannelBinding binding = ItemChannelBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      return new ChannelAdapter.ChannelViewHolder(binding);
   }

   public final void setSelectedChannelId(Integer channelId) {
      this.selectedChannelId = channelId;
   }

   /**
    * Does nothing when the id is unchanged. Otherwise it rebinds only the rows of the old and new
    * playing channels; for example, going from chid 5 to 7 over chids [3, 5, 7] notifies positions
    * 1 and 2 with the "playing" payload.
    */
   public final void setPlayingChannelId(Integer channelId) {
      Integer old = this.playingChannelId;
      if (!Intrinsics.areEqual(old, channelId)) {
         this.playingChannelId = channelId;
         int index = 0;

         for (Iterator iterator = this.channels.iterator(); iterator.hasNext(); ++index) {
            Object item = iterator.next();
            Channel it = (Channel)item;
            if (old != null && it.getChid() == old) {
               this.notifyItemChanged(index, "playing");
            } else if (channelId != null && it.getChid() == channelId) {
               this.notifyItemChanged(index, "playing");
            }
         }
      }
   }

   /**
    * Replaces all rows and clears selectedChannelId, so a following scrollToSelected focuses row
    * 0.
    */
   public final void submitChannels(List newItems) {
      this.channels.clear();
      this.channels.addAll(newItems);
      this.selectedChannelId = null;
      this.notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.channels.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindChannel((ChannelAdapter.ChannelViewHolder)holder, position);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      this.bindPayloads((ChannelAdapter.ChannelViewHolder)holder, position, payloads);
   }

   private static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Holds the inflated row binding so bind code reaches the row's views without lookups.
    */
   public static final class ChannelViewHolder extends RecyclerView.ViewHolder {
      private final ItemChannelBinding binding;

      public ChannelViewHolder(ItemChannelBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final ItemChannelBinding getBinding() {
         return this.binding;
      }
   }
}
