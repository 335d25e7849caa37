/*
 * Backs the group list beside the channel list. setGroups fills it with DisplayGroup rows and a
 * selected key, bindGroup draws each row, and per-row listeners turn D-pad keys, clicks and focus
 * into the constructor callbacks. The selected key is matched against DisplayGroup keys, drawn as
 * the root view's selected state and refreshed through partial rebinds carrying the "selection"
 * payload. With selectOnFocus on, focusing a row reports it through onSelected and right moves
 * focus to the channels; with it off, right selects the row. Panel rows go to onSubItemClick
 * instead when that callback is set.
 */
package ui;

import app.ui.binding.ItemGroupBinding;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class GroupAdapter extends RecyclerView.Adapter {
   public static final Companion companion = new Companion((DefaultConstructorMarker)null);
   /**
    * Rows shown, replaced wholesale by setGroups; adapter positions index into it.
    */
   private final List groups;
   private final Function1 onSelected;
   private final Function0 onFocusTopBar;
   private final Function0 onFocusChannels;
   /**
    * When true, focus itself selects a row and right hands focus to the channel list. It defaults
    * to true, and the two nullable callbacks after it default to null.
    */
   private final boolean selectOnFocus;
   private final Function0 onLeftEdge;
   private final Function1 onSubItemClick;
   /**
    * Key of the selected group, or null; rows whose key equals it are drawn selected.
    */
   private String selectedKey;

   public GroupAdapter(Function1 onSelected, Function0 onFocusTopBar, Function0 onFocusChannels, boolean selectOnFocus, Function0 onLeftEdge, Function1 onSubItemClick) {
      super();
      this.onSelected = onSelected;
      this.onFocusTopBar = onFocusTopBar;
      this.onFocusChannels = onFocusChannels;
      this.selectOnFocus = selectOnFocus;
      this.onLeftEdge = onLeftEdge;
      this.onSubItemClick = onSubItemClick;
      this.groups = new ArrayList();
   }

   // Kotlin default-arguments constructor: bit 8 = selectOnFocus, 16 = onLeftEdge, 32 = onSubItemClick
   public GroupAdapter(Function1 onSelected, Function0 onFocusTopBar, Function0 onFocusChannels, boolean selectOnFocus, Function0 onLeftEdge, Function1 onSubItemClick, int mask, DefaultConstructorMarker marker) {
      this(onSelected, onFocusTopBar, onFocusChannels,
            (mask & 8) != 0 ? true : selectOnFocus,
            (mask & 16) != 0 ? null : onLeftEdge,
            (mask & 32) != 0 ? null : onSubItemClick);
   }

   /**
    * Entry point for GroupScrollListener once the pending layout has run.
    */
   public static final void scrollAndFocus(GroupAdapter adapter, RecyclerView recyclerView, int index) {
      adapter.focusItemAt(recyclerView, index);
   }

   /**
    * Works as in the channel list: only a LinearLayoutManager is handled, and an off-screen row is
    * scrolled to before focus is requested from a posted message.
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

   private static final void requestFocusAt(LinearLayoutManager layoutManager, final int index) {
      View view = layoutManager.findViewByPosition(index);
      if (view != null) {
         view.requestFocus();
      }
   }

   // Key codes 19-22 are DPAD up, down, left and right; action 0 is ACTION_DOWN
   private static final boolean onItemKey(int position, GroupAdapter adapter, DisplayGroup item, View view, int keyCode, KeyEvent event) {
      // Only key-down is consumed. Up on row 0 goes to the top bar on the first press and is
      // swallowed on repeats, and down on the last row is swallowed.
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
            if (recyclerView == null || position >= adapter.groups.size() - 1) {
               return true;
            }

            target = position + 1;
            break;
         case 21:
            // Left is consumed only when onLeftEdge is set; otherwise the key goes on to the
            // default handling.
            Function0 leftEdge = adapter.onLeftEdge;
            if (leftEdge != null) {
               leftEdge.invoke();
               return true;
            }
            return handled;
         case 22:
            Function1 callback;
            // Right on a panel row goes to onSubItemClick when that is set. Otherwise it moves
            // focus to the channels when selectOnFocus is on, or selects the row through
            // onSelected when it is off.
            if (!item.isPanel() || (callback = adapter.onSubItemClick) == null) {
               if (adapter.selectOnFocus) {
                  Function0 focusChannels = adapter.onFocusChannels;
                  focusChannels.invoke();
                  return true;
               }
               callback = adapter.onSelected;
            }

            callback.invoke(item);
            return true;
         default:
            return handled;
         }

         adapter.focusItemAt(recyclerView, target);
         return true;
      }
   }

   /**
    * Clicks route panel rows the same way as right, but a non-panel click always calls onSelected,
    * whatever selectOnFocus is.
    */
   private static final void onItemClick(DisplayGroup item, GroupAdapter adapter, View it) {
      if (item.isPanel()) {
         Function1 subItemClick = adapter.onSubItemClick;
         if (subItemClick != null) {
            subItemClick.invoke(item);
            return;
         }
      }

      Function1 selected = adapter.onSelected;
      selected.invoke(item);
   }

   /**
    * With selectOnFocus on, gaining focus reports the row through onSelected from a posted
    * message, so the callback runs after the focus change has finished; losing focus clears the
    * root view's selected state. The title highlight follows focus either way.
    */
   private static final void onItemFocusChanged(GroupViewHolder holder, GroupAdapter adapter, DisplayGroup item, View it, boolean hasFocus) {
      holder.getBinding().textGroupTitle.setSelected(hasFocus);
      if (adapter.selectOnFocus) {
         if (hasFocus) {
            it.post(() -> notifySelection(adapter, item));
         } else {
            it.setSelected(false);
         }
      }
   }

   private static final void notifySelection(GroupAdapter adapter, DisplayGroup item) {
      Function1 selected = adapter.onSelected;
      selected.invoke(item);
   }

   /**
    * Bit 2 of the mask sets fallbackIndex to its default of 0.
    */
   public static void scrollToSelected$default(GroupAdapter adapter, RecyclerView recyclerView, int fallbackIndex, int mask, Object marker) {
      adapter.scrollToSelected(recyclerView, (mask & 2) != 0 ? 0 : fallbackIndex);
   }

   /**
    * Focuses the row whose key equals selectedKey; without a match the fallback is clamped into
    * range, so fallback 10 over 4 groups gives 3 and -2 gives 0. An empty list does nothing, and a
    * pending layout defers focusing to GroupScrollListener.
    */
   public final void scrollToSelected(RecyclerView recyclerView, int fallbackIndex) {
      Iterator iterator = this.groups.iterator();
      int index = 0;
      while (true) {
         if (!iterator.hasNext()) {
            index = -1;
            break;
         }

         if (Intrinsics.areEqual(((DisplayGroup)iterator.next()).getKey(), this.selectedKey)) {
            break;
         }

         ++index;
      }

      if (index < 0) {
         if (this.groups.isEmpty()) {
            return;
         }

         index = RangesKt.coerceIn(fallbackIndex, 0, CollectionsKt.getLastIndex(this.groups));
      }

      if (recyclerView.isLayoutRequested()) {
         recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GroupScrollListener(recyclerView, this, index));
      } else {
         focusItemAt(recyclerView, index);
      }
   }

   public void bindGroup(GroupViewHolder holder, final int position) {
      final DisplayGroup group = (DisplayGroup)this.groups.get(position);
      // Title and title highlight are reset on every bind because a recycled holder keeps the
      // previous row's state.
      holder.getBinding().textGroupTitle.setText(TitleFormatter.INSTANCE.format(group.getTitle()));
      holder.getBinding().textGroupTitle.setSelected(false);
      // A count of 0 is shown; only negative counts, such as the default -1, hide the count view.
      if (group.getCount() >= 0) {
         holder.getBinding().textGroupCount.setText(String.valueOf(group.getCount()));
         holder.getBinding().textGroupCount.setVisibility(View.VISIBLE);
      } else {
         holder.getBinding().textGroupCount.setVisibility(View.GONE);
      }

      holder.getBinding().imageChevron.setVisibility(group.getChevron() ? View.VISIBLE : View.GONE);
      holder.getBinding().groupIcon.setVisibility(View.GONE);
      ViewGroup.LayoutParams layoutParams = holder.getBinding().textGroupTitle.getLayoutParams();
      ViewGroup.MarginLayoutParams params;
      if (layoutParams instanceof LinearLayout.LayoutParams) {
         params = (LinearLayout.LayoutParams)layoutParams;
      } else {
         params = null;
      }

      // Any start margin on the title is removed and setLayoutParams is called again so the change
      // is applied; when the margin is already 0 the layout is left alone.
      if (params != null && params.getMarginStart() != 0) {
         params.setMarginStart(0);
         holder.getBinding().textGroupTitle.setLayoutParams(params);
      }

      holder.getBinding().getRoot().setSelected(Intrinsics.areEqual(group.getKey(), this.selectedKey));
      holder.getBinding().getRoot().setOnKeyListener((view, keyCode, event) -> onItemKey(position, this, group, view, keyCode, event));
      holder.getBinding().getRoot().setOnClickListener(view -> onItemClick(group, this, view));
      holder.getBinding().getRoot().setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, this, group, view, hasFocus));
   }

   /**
    * A "selection" payload only redraws the selected state; any other payload list falls back to a
    * full bindGroup through the base class.
    */
   public void bindPayloads(GroupViewHolder holder, int position, List payloads) {
      if (payloads.contains("selection")) {
         holder.getBinding().getRoot().setSelected(Intrinsics.areEqual(((DisplayGroup)this.groups.get(position)).getKey(), this.selectedKey));
      } else {
         super.onBindViewHolder(holder, position, payloads);
      }
   }

   @Override
   public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ItemGroupBinding binding = ItemGroupBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      return new GroupViewHolder(binding);
   }

   /**
    * Rebinds the rows of both the previous and the new key with the "selection" payload, so moving
    * from "news" to "sports" refreshes two rows. There is no equality check, so setting the same
    * key again still rebinds its row.
    */
   public final void setSelectedKey(String key) {
      String previous = this.selectedKey;
      this.selectedKey = key;
      int index = 0;

      for (Iterator iterator = this.groups.iterator(); iterator.hasNext(); ++index) {
         Object item = iterator.next();
         DisplayGroup it = (DisplayGroup)item;
         if (Intrinsics.areEqual(it.getKey(), previous) || Intrinsics.areEqual(it.getKey(), key)) {
            this.notifyItemChanged(index, "selection");
         }
      }
   }

   /**
    * Unlike setSelectedKey, this rebinds every row, so the new selected key needs no per-row
    * notification.
    */
   public final void setGroups(List newItems, String selectedKey) {
      this.groups.clear();
      this.groups.addAll(newItems);
      this.selectedKey = selectedKey;
      this.notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.groups.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindGroup((GroupAdapter.GroupViewHolder)holder, position);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      this.bindPayloads((GroupAdapter.GroupViewHolder)holder, position, payloads);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   public static final class GroupViewHolder extends RecyclerView.ViewHolder {
      private final ItemGroupBinding binding;

      public GroupViewHolder(ItemGroupBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final ItemGroupBinding getBinding() {
         return this.binding;
      }
   }
}
