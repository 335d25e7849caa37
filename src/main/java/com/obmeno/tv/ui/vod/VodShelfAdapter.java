/*
 * Feeds a RecyclerView one row per VodShelf from a private list. Binding a row sets its header,
 * then gives its inner list a horizontal LinearLayoutManager and a new VodRowAdapter filled with
 * that shelf's items. The constructor's callbacks, compact flag, scope and focused id are passed
 * unchanged to every row adapter, so this class only decides shelf order and headers. The list
 * changes in three ways: replaceShelves swaps everything and notifies a full reload,
 * updateFirstShelf swaps position 0, and refreshContinueWatchingShelf adds, swaps or drops the
 * Continue Watching shelf with the matching single-item notification.
 */
package com.obmeno.tv.ui.vod;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.CoroutineScope;

import app.ui.binding.ImageListBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.vod.ContinueWatchingEntry;
import com.obmeno.tv.vod.VodItemEntity;

import java.util.ArrayList;
import java.util.List;

import app.vod.ui.VodShelf;
import app.vod.ui.StreamingProviderLookup;

/**
 * Vertical list of titled shelves. Each shelf is a titled horizontal row
 * of posters; the whole vertical list scrolls as one.
 */
public final class VodShelfAdapter
        extends RecyclerView.Adapter<VodShelfAdapter.ShelfViewHolder> {

    /**
     * Holds only the inflated binding; all per-shelf state is set in onBindViewHolder.
     */
    public static final class ShelfViewHolder extends RecyclerView.ViewHolder {
        private final ImageListBinding binding;
        public ShelfViewHolder(ImageListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
        public ImageListBinding getBinding() { return binding; }
    }

    private final kotlin.jvm.functions.Function1<VodItemEntity, Unit> onItemFocused;
    private final kotlin.jvm.functions.Function1<VodItemEntity, Unit> onItemClicked;
    private final kotlin.jvm.functions.Function2<String, String, Unit> onSeeAllClicked;
    /**
     * When true, headers are hidden and each row adapter receives the shelf title instead.
     */
    private final boolean compact;
    /**
     * Passed through to row adapters; the three-callback constructor leaves it null.
     */
    private final CoroutineScope host;
    private final kotlin.jvm.functions.Function0<Unit> onRequestCategoryPanel;
    private final Integer focusedId;
    private final kotlin.jvm.functions.Function1<ContinueWatchingEntry, Unit> onContinueClicked;

    /**
     * Display order of shelves; a position in this list is the adapter position used in every
     * notify call.
     */
    private final List<VodShelf> shelves = new ArrayList<>();

    public VodShelfAdapter(
            kotlin.jvm.functions.Function1<VodItemEntity, Unit> onItemFocused,
            kotlin.jvm.functions.Function1<VodItemEntity, Unit> onItemClicked,
            kotlin.jvm.functions.Function2<String, String, Unit> onSeeAllClicked,
            boolean compact,
            CoroutineScope host,
            kotlin.jvm.functions.Function0<Unit> onRequestCategoryPanel,
            Integer focusedId,
            kotlin.jvm.functions.Function1<ContinueWatchingEntry, Unit> onContinueClicked) {
        this.onItemFocused = onItemFocused;
        this.onItemClicked = onItemClicked;
        this.onSeeAllClicked = onSeeAllClicked;
        this.compact = compact;
        this.host = host;
        this.onRequestCategoryPanel = onRequestCategoryPanel;
        this.focusedId = focusedId;
        this.onContinueClicked = onContinueClicked;
    }

    /**
     * Defaults to not compact, no scope and no focused id, with the shared no-op objects for the
     * category-panel and continue-click callbacks.
     */
    public VodShelfAdapter(
            kotlin.jvm.functions.Function1<VodItemEntity, Unit> onItemFocused,
            kotlin.jvm.functions.Function1<VodItemEntity, Unit> onItemClicked,
            kotlin.jvm.functions.Function2<String, String, Unit> onSeeAllClicked) {
        this(onItemFocused, onItemClicked, onSeeAllClicked, false, null,
                NoOpCategoryPanel.INSTANCE, null, NoOpEntryClick.INSTANCE);
    }

    /** Replace the whole shelf list at once. */
    public void replaceShelves(@NonNull List<VodShelf> newShelves) {
        // Elements are copied into the owned list, so later changes to newShelves do not reach the
        // adapter. notifyDataSetChanged rebinds every row, which builds new row adapters.
        shelves.clear();
        shelves.addAll(newShelves);
        notifyDataSetChanged();
    }

    /** Returns the shelf titles. */
    public List<String> getShelfTitles() {
        // Builds a fresh list in display order on each call.
        List<String> out = new ArrayList<>(shelves.size());
        for (VodShelf s : shelves) out.add(s.getTitle());
        return out;
    }

    /**
     * Inserts, replaces, or removes the Continue Watching shelf to match
     * the given shelf.
     *
     * <ul>
     *   <li>null + cw shelf present → remove.</li>
     *   <li>non-null + cw shelf present + shelves differ → replace.</li>
     *   <li>non-null + no cw shelf + list not empty → insert at 1, after the first shelf.</li>
     *   <li>otherwise no-op.</li>
     * </ul>
     */
    public void refreshContinueWatchingShelf(@Nullable VodShelf cw) {
        // Find the current Continue Watching shelf position, or -1.
        int live = -1;
        // Stops at the first shelf flagged as Continue Watching; any later flagged shelf is never
        // touched here.
        for (int i = 0; i < shelves.size(); i++) {
            if (shelves.get(i).isContinueWatching()) {
                live = i;
                break;
            }
        }
        // With [A, CW, B], a null cw removes index 1 and gives [A, B], an unequal cw replaces
        // index 1, and an equal cw changes nothing. With [A, B], a non-null cw gives [A, cw, B].
        if (live >= 0 && cw == null) {
            shelves.remove(live);
            notifyItemRemoved(live);
        } else if (live >= 0 && cw != null && !shelves.get(live).equals(cw)) {
            // Skipped when the new shelf equals the live one, which avoids a rebind that would
            // rebuild the row adapter.
            shelves.set(live, cw);
            notifyItemChanged(live);
        } else if (live < 0 && cw != null && !shelves.isEmpty()) {
            // Index 1 is valid for any non-empty list and appends when only one shelf exists. The
            // isEmpty check keeps add(1) from throwing on an empty list, so an empty adapter never
            // gains this shelf.
            shelves.add(1, cw);
            notifyItemInserted(1);
        }
    }

    /**
     * Replace the shelf at position 0 if it differs from the given one.
     * Returns whether the list actually changed.
     */
    public boolean updateFirstShelf(@NonNull VodShelf shelf) {
        // Returns false on an empty list or an equal shelf; this method never inserts.
        if (!shelves.isEmpty() && !shelves.get(0).equals(shelf)) {
            shelves.set(0, shelf);
            notifyItemChanged(0);
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() { return shelves.size(); }

    @NonNull
    @Override
    public ShelfViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        ImageListBinding b = ImageListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ShelfViewHolder(b);
    }

    @Override
    public void onBindViewHolder(@NonNull ShelfViewHolder holder, int position) {
        VodShelf shelf = shelves.get(position);
        if (compact) {
            // Compact rows show no title block.
            holder.getBinding().titleText.setVisibility(View.GONE);
            holder.getBinding().iconImage.setVisibility(View.GONE);
        } else {
            // If the shelf title maps to a streaming service icon, show the
            // icon instead of the text title.
            Integer serviceId = StreamingProviderLookup.INSTANCE.findServiceId(shelf.getTitle());
            if (serviceId != null) {
                holder.getBinding().titleText.setVisibility(View.GONE);
                holder.getBinding().iconImage.setVisibility(View.VISIBLE);
                holder.getBinding().iconImage.setImageResource(serviceId);
            } else {
                holder.getBinding().titleText.setVisibility(View.VISIBLE);
                holder.getBinding().iconImage.setVisibility(View.GONE);
                holder.getBinding().titleText.setText(shelf.getTitle());
            }
        }
        // Built anew on every bind, including after notifyItemChanged, so nothing from the shelf
        // previously shown in this holder carries over. The title is passed only in compact mode,
        // where no header shows it.
        VodRowAdapter rowAdapter = new VodRowAdapter(
                onItemFocused, onItemClicked, onSeeAllClicked,
                compact, host, onRequestCategoryPanel,
                focusedId, compact ? shelf.getTitle() : null,
                onContinueClicked);
        holder.getBinding().listView.setLayoutManager(new LinearLayoutManager(
                holder.getBinding().getRoot().getContext(), LinearLayoutManager.HORIZONTAL, false));
        holder.getBinding().listView.setAdapter(rowAdapter);
        // The outer list owns vertical scrolling; inner rows scroll horizontally only.
        holder.getBinding().listView.setNestedScrollingEnabled(false);
        rowAdapter.setItems(shelf.getItems());
    }

    /**
     * Default-argument bridge: bits 0x08 to 0x80 stand for the fourth to eighth parameters, and a
     * set bit swaps in that parameter's default. For example, mask 0x28 forces compact to false
     * and uses the no-op category-panel callback while keeping the rest. The low three bits and
     * the marker are ignored.
     */
    public VodShelfAdapter(
            kotlin.jvm.functions.Function1<VodItemEntity, Unit> onItemFocused,
            kotlin.jvm.functions.Function1<VodItemEntity, Unit> onItemClicked,
            kotlin.jvm.functions.Function2<String, String, Unit> onSeeAllClicked,
            boolean compact,
            CoroutineScope host,
            kotlin.jvm.functions.Function0<Unit> onRequestCategoryPanel,
            Integer focusedId,
            kotlin.jvm.functions.Function1<ContinueWatchingEntry, Unit> onContinueClicked,
            int mask,
            DefaultConstructorMarker marker) {
        this(onItemFocused, onItemClicked, onSeeAllClicked,
                (mask & 8) != 0 ? false : compact,
                (mask & 0x10) != 0 ? null : host,
                (mask & 0x20) != 0 ? NoOpCategoryPanel.INSTANCE : onRequestCategoryPanel,
                (mask & 0x40) != 0 ? null : focusedId,
                (mask & 0x80) != 0 ? NoOpEntryClick.INSTANCE : onContinueClicked);
    }
}
