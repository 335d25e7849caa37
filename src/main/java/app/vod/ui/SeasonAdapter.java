/*
 * Shows a horizontal row of season chips, marks the chip whose number equals selectedNumber as
 * selected, and drives remote-control focus along the row by hand. setSeasons replaces the list
 * and resets the selection to the first season. setSelectedNumber changes only the highlight, and
 * both trigger a full rebind. Clicks report the season to onSeasonSelected, while DPAD_DOWN hands
 * focus to the caller through onFocusDown. restoreFocus and the chip key handlers use
 * requestFocusAt, which scrolls first and retries after layout when the target chip has no view
 * yet.
 */
package app.vod.ui;

import androidx.annotation.NonNull;
import app.resources.ColorResIds;
import app.ui.binding.ItemSeasonBinding;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.vod.VodSeason;

import java.util.ArrayList;
import java.util.List;

/** Chip adapter for the season row. */
public final class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder> {
	private final @NonNull Function1 onSeasonSelected;
	private final @NonNull Function0 onFocusDown;
	/**
	 * Holds the selected season's number, or null after setSeasons receives an empty list.
	 */
	private Integer selectedNumber;
	private final @NonNull List<VodSeason> seasons = new ArrayList<>();

	public SeasonAdapter(@NonNull Function1 onSelected, @NonNull Function0 onFocusDown) {
		this.onSeasonSelected = onSelected;
		this.onFocusDown = onFocusDown;
	}

	/**
	 * Clicking a chip does not change the highlight on its own; only this method or setSeasons
	 * moves it.
	 */
	public void setSelectedNumber(int number) {
		selectedNumber = number;
		notifyDataSetChanged();
	}

	/** Restores focus to the selected season chip (or index 0 as fallback). */
	public void restoreFocus(@NonNull RecyclerView recyclerView) {
		if(seasons.isEmpty()) {
			return;
		}
		int targetIndex = 0;
		boolean matched = false;
		// For example, with season numbers [1, 2, 3] and selectedNumber 3, the loop stops with
		// targetIndex 2.
		for(VodSeason season: seasons) {
			if(selectedNumber != null && season.getNumber() == selectedNumber) {
				matched = true;
				break;
			}
			targetIndex++;
		}
		if(!matched) {
			// When nothing matches, the loop has counted past the end, so targetIndex equals the
			// list size. Resetting it to 0 keeps the index valid; for example, selectedNumber 5
			// with three seasons falls back to the first chip.
			targetIndex = 0;
		}

		requestFocusAt(recyclerView, targetIndex);
	}

	/**
	 * Requests focus on the ViewHolder at {@code position}.
	 * If it is not laid out yet, scrolls to it and retries in a post.
	 */
	private void requestFocusAt(@NonNull RecyclerView recyclerView, int position) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// Any layout manager that is not a LinearLayoutManager makes the call a no-op.
		LinearLayoutManager lm = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
		if(lm == null) {
			return;
		}
		View directView = lm.findViewByPosition(position);
		if(directView != null) {
			directView.requestFocus();
		} else {
			recyclerView.scrollToPosition(position);
			recyclerView.post(() -> {
				View newView = lm.findViewByPosition(position);
				if(newView != null) {
					newView.requestFocus();
				}
			});
		}
	}

	public void setSeasons(@NonNull List<VodSeason> newSeasons) {
		seasons.clear();
		seasons.addAll(newSeasons);

		VodSeason firstSeason = (VodSeason) CollectionsKt.firstOrNull(newSeasons);
		// Each new list resets the selection to its first season, so an earlier selection does not
		// carry over even if the same number is present again.
		selectedNumber = firstSeason != null ? firstSeason.getNumber() : null;

		notifyDataSetChanged();
	}

	@Override public SeasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		ItemSeasonBinding viewBinding = ItemSeasonBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
		return new SeasonViewHolder(viewBinding);
	}

	@Override public int getItemCount() {
		return seasons.size();
	}

	@Override
	public void onBindViewHolder(@NonNull SeasonViewHolder holder, int position) {
		VodSeason season = seasons.get(position);
		// The label comes from a format string resource that takes the season number as its
		// argument.
		holder.getBinding().getRoot().setText(holder.getBinding().getRoot().getContext().getString(ColorResIds.SEASON_LABEL, season.getNumber()));
		holder.getBinding().getRoot().setSelected(selectedNumber != null && season.getNumber() == selectedNumber);

		SeasonAdapter self = this;
		holder.getBinding().getRoot().setOnKeyListener((v, keyCode, event) -> {
			// Only key-down events are handled; key-up events fall through to the default
			// handling.
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				// The chip's parent RecyclerView, if any.
				ViewParent vParent = v.getParent();
				RecyclerView recyclerView = (RecyclerView) (vParent instanceof RecyclerView ? vParent : null);
				// Chip row is horizontal: LEFT/RIGHT move between seasons.
				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					self.onFocusDown.invoke();
					return true;
				}
				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// At the last chip the key is still consumed, so focus stays in the row
					// instead of leaving it. The position is the one captured at bind time.
					if(recyclerView == null || position >= self.seasons.size() - 1) {
						return true;
					}
					self.requestFocusAt(recyclerView, position + 1);
					return true;
				}
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// The first chip also consumes LEFT, which keeps focus from leaving the row on
					// the left side.
					if(recyclerView == null || position <= 0) {
						return true;
					}
					self.requestFocusAt(recyclerView, position - 1);
					return true;
				}
			}
			return false;
		});

		holder.getBinding().getRoot().setOnClickListener(view -> self.onSeasonSelected.invoke(season));
	}

	public static final class SeasonViewHolder extends RecyclerView.ViewHolder {
		private final @NonNull ItemSeasonBinding binding;

		public SeasonViewHolder(@NonNull ItemSeasonBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}

		public @NonNull ItemSeasonBinding getBinding() {
			return binding;
		}
	}
}
