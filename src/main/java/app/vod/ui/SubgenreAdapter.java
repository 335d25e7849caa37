/*
 * Drives a vertical, D-pad navigated list of subgenre entries with one selected key. submitItems
 * replaces the list and the key and rebinds everything. setSelectedKey only notifies the rows for
 * the old and new key with a "selection" payload, which bindPartial turns into an update of the
 * row's selected state alone. Keys move focus through focusItem, right hands focus to the grid via
 * onFocusGrid, and a row gaining focus reports its entry through onSelected, just as a click does.
 * restoreFocus puts focus back on the selected row, waiting for layout when one is pending.
 */
package app.vod.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.ui.binding.SubgenreBinding;

import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SubgenreAdapter extends RecyclerView.Adapter {
    public static final Companion Companion = new Companion(null);
    /**
     * Receives the entry on click, and also whenever a row gains focus.
     */
    private final Function1 onSelected;
    /**
     * Called when right is pressed on any row.
     */
    private final Function0 onFocusGrid;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final class SubgenreViewHolder extends RecyclerView.ViewHolder {
        private final SubgenreBinding binding;

        public SubgenreViewHolder(SubgenreBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final SubgenreBinding getBinding() {
            return this.binding;
        }
    }

    public SubgenreAdapter(Function1 onSelected, Function0 onFocusGrid) {
        Intrinsics.checkNotNullParameter(onSelected, "onSelected");
        Intrinsics.checkNotNullParameter(onFocusGrid, "onFocusGrid");
        this.onSelected = onSelected;
        this.onFocusGrid = onFocusGrid;
    }

    /**
     * Static entry point used by the global layout listener in restoreFocus to reach the private
     * focusItem.
     */
    public static final void scrollAndFocus(SubgenreAdapter subgenreAdapter, RecyclerView recyclerView, int i) {
        subgenreAdapter.focusItem(recyclerView, i);
    }

    /**
     * Focuses the row's view if it exists; otherwise scrolls and retries once in a posted
     * runnable. Does nothing unless the layout manager is a LinearLayoutManager.
     */
    private final void focusItem(RecyclerView recyclerView, final int index) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager = null;
        if (layoutManager instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layoutManager;
        }
        final LinearLayoutManager linearLayoutManager2 = linearLayoutManager;
        if (linearLayoutManager2 == null) {
            return;
        }
        View itemView = linearLayoutManager2.findViewByPosition(index);
        if (itemView != null) {
            itemView.requestFocus();
        } else {
            // The item is not laid out yet: scroll to it and focus it once it is.
            recyclerView.scrollToPosition(index);
            // Posting defers the lookup until after the scroll's layout pass.
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    SubgenreAdapter.focusAfterScroll(linearLayoutManager2, index);
                }
            });
        }
    }

    /**
     * If the row still has no view after the scroll, focus is left where it is.
     */
    private static final void focusAfterScroll(LinearLayoutManager layoutManager, int i) {
        Intrinsics.checkNotNullParameter(layoutManager, "$layoutManager");
        View itemView = layoutManager.findViewByPosition(i);
        if (itemView != null) {
            itemView.requestFocus();
        }
    }

    /**
     * Replaced only through submitItems; the positions captured by row listeners index into this
     * list.
     */
    private final List<VodSubgenreEntry> items = new ArrayList();
    /**
     * Null until submitItems runs. It is compared by key only, so the entry title plays no part in
     * selection.
     */
    private String selectedKey;

    /**
     * A null currentSelectedKey leaves no row selected, because entry keys are never null.
     */
    public final void submitItems(List<VodSubgenreEntry> newItems, String currentSelectedKey) {
        Intrinsics.checkNotNullParameter(newItems, "newItems");
        this.items.clear();
        this.items.addAll(newItems);
        this.selectedKey = currentSelectedKey;
        notifyDataSetChanged();
    }

    /**
     * Linear search for the first entry whose key equals selectedKey. With no match, including a
     * null key, it returns without touching focus.
     */
    public final void restoreFocus(final RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Iterator<VodSubgenreEntry> it = this.items.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getKey(), this.selectedKey)) {
                break;
            } else {
                i++;
            }
        }
        if (i < 0) {
            return;
        }
        // While a layout is pending, row views may be missing or stale, so focusing waits for the
        // next global layout.
        if (recyclerView.isLayoutRequested()) {
            final int position = i;
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before focusing so the listener runs exactly once.
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    SubgenreAdapter.scrollAndFocus(SubgenreAdapter.this, recyclerView, position);
                }
            });
        } else {
            focusItem(recyclerView, i);
        }
    }

    /**
     * Rows holding the previous or the new key get a "selection" payload, so only their selected
     * state is redrawn. Example: previous key at row 0 and new key at row 2 notify rows 0 and 2;
     * if both keys are equal, that row is notified once.
     */
    public final void setSelectedKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        String previousKey = this.selectedKey;
        this.selectedKey = key;
        Iterator<VodSubgenreEntry> it = this.items.iterator();
        int i = 0;
        while (it.hasNext()) {
            int i2 = i + 1;
            // Guards the running index against int overflow, as Kotlin's indexed iteration does.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            VodSubgenreEntry vodSubgenreEntry = it.next();
            if (Intrinsics.areEqual(vodSubgenreEntry.getKey(), previousKey) || Intrinsics.areEqual(vodSubgenreEntry.getKey(), key)) {
                notifyItemChanged(i, "selection");
            }
            i = i2;
        }
    }

    /**
     * A full bind. The key listener
     * captures the bind-time position, which stays in step because submitItems always rebinds
     * everything.
     */
    public void bindItem(final SubgenreViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final VodSubgenreEntry vodSubgenreEntry = this.items.get(position);
        holder.getBinding().title.setText(vodSubgenreEntry.getTitle());
        // The badge is hidden and the text size set on each bind, overriding whatever a recycled
        // view held.
        holder.getBinding().badge.setVisibility(View.GONE);
        holder.getBinding().title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
        holder.getBinding().getRoot().setSelected(Intrinsics.areEqual(vodSubgenreEntry.getKey(), this.selectedKey));
        holder.getBinding().getRoot().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int i, KeyEvent keyEvent) {
                return SubgenreAdapter.onItemKey(position, SubgenreAdapter.this, view, i, keyEvent);
            }
        });
        holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SubgenreAdapter.onItemClick(SubgenreAdapter.this, vodSubgenreEntry, view);
            }
        });
        // Gaining focus selects the entry, so moving through the list with the keys changes the
        // selection as well as clicking.
        holder.getBinding().getRoot().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean z) {
                SubgenreAdapter.onItemFocusChange(SubgenreAdapter.this, vodSubgenreEntry, view, z);
            }
        });
    }

    /**
     * Consumes only key-down events (action 0); key-up returns false. Up on the first row and down
     * on the last are consumed without moving, so focus stays in the list. Left and other keys
     * return false.
     */
    private static final boolean onItemKey(int position, SubgenreAdapter subgenreAdapter, View view, int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(subgenreAdapter, "this$0");
        if (event.getAction() != 0) {
            return false;
        }
        ViewParent parent = view.getParent();
        RecyclerView recyclerView = parent instanceof RecyclerView ? (RecyclerView) parent : null;
        // 19 = DPAD_UP, 20 = DPAD_DOWN, 22 = DPAD_RIGHT
        if (keyCode == 19) {
            if (position > 0 && recyclerView != null) {
                subgenreAdapter.focusItem(recyclerView, position - 1);
            }
            return true;
        }
        if (keyCode != 20) {
            if (keyCode != 22) {
                return false;
            }
            // Right leaves the list regardless of position.
            subgenreAdapter.onFocusGrid.invoke();
            return true;
        }
        if (recyclerView != null && position < subgenreAdapter.items.size() - 1) {
            subgenreAdapter.focusItem(recyclerView, position + 1);
        }
        return true;
    }

    private static final void onItemClick(SubgenreAdapter subgenreAdapter, VodSubgenreEntry vodSubgenreEntry, View view) {
        Intrinsics.checkNotNullParameter(subgenreAdapter, "this$0");
        Intrinsics.checkNotNullParameter(vodSubgenreEntry, "$entry");
        subgenreAdapter.onSelected.invoke(vodSubgenreEntry);
    }

    /**
     * The selection callback is posted so it runs after the focus change has finished rather than
     * inside it. Losing focus clears only the view's selected state; selectedKey is unchanged, so
     * a later "selection" payload or full bind can mark the row selected again.
     */
    private static final void onItemFocusChange(final SubgenreAdapter subgenreAdapter, final VodSubgenreEntry vodSubgenreEntry, View view, boolean hasFocus) {
        Intrinsics.checkNotNullParameter(subgenreAdapter, "this$0");
        Intrinsics.checkNotNullParameter(vodSubgenreEntry, "$entry");
        if (hasFocus) {
            view.post(new Runnable() {
                @Override
                public final void run() {
                    SubgenreAdapter.selectFocusedEntry(subgenreAdapter, vodSubgenreEntry);
                }
            });
        } else {
            view.setSelected(false);
        }
    }

    private static final void selectFocusedEntry(SubgenreAdapter subgenreAdapter, VodSubgenreEntry vodSubgenreEntry) {
        Intrinsics.checkNotNullParameter(subgenreAdapter, "this$0");
        Intrinsics.checkNotNullParameter(vodSubgenreEntry, "$entry");
        subgenreAdapter.onSelected.invoke(vodSubgenreEntry);
    }

    /**
     * A payload list containing "selection" updates only the selected state. An empty or other
     * payload list goes to the superclass, which performs a full bind through
     * onBindViewHolder(holder, position).
     */
    public void bindPartial(SubgenreViewHolder holder, int position, List<Object> payloads) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        if (payloads.contains("selection")) {
            holder.getBinding().getRoot().setSelected(Intrinsics.areEqual(this.items.get(position).getKey(), this.selectedKey));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public SubgenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        SubgenreBinding subgenreBinding = SubgenreBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(subgenreBinding, "inflate(...)");
        return new SubgenreViewHolder(subgenreBinding);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List payloads) {
        // Called by RecyclerView for partial updates; the cast holds because only
        // SubgenreViewHolder instances are created here.
        bindPartial((SubgenreViewHolder) holder, i, payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((SubgenreViewHolder) holder, i);
    }
}
