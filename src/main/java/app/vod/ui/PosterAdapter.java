/*
 * Binds a list of VOD items to poster cards in a grid and sends remote-control focus moves and
 * clicks back to the caller through the Kotlin function callbacks given to the constructor.
 * setItems replaces the adapter's own list and rebinds every card. For each card, onBindViewHolder
 * sizes it on touchscreen devices, loads or clears its poster through Coil, and installs key,
 * click and focus listeners that read columns when the event arrives. restoreFocus and
 * requestFocusAt move focus to the first card, waiting until layout has run and the card's view
 * exists. The column count drives both the card width and the first-row and first-column tests, so
 * it must stay positive: a zero makes the integer division and modulo throw.
 */
package app.vod.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import app.layout.DeviceUtils;
import app.ui.binding.ItemPosterBinding;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import coil.ImageLoader;
import coil.Coil;
import coil.request.ImageRequest;
import coil.util.CoilUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.vod.PosterUrls;
import com.obmeno.tv.vod.VodItemEntity;

import java.util.ArrayList;
import java.util.List;

/** Grid adapter for poster cards. */
public final class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterViewHolder> {
	/**
	 * Receives the VodItemEntity bound to the clicked card.
	 */
	private final @NonNull Function1 onClicked;
	/**
	 * Invoked every time any card gains focus; it is not told which card.
	 */
	private final @NonNull Function0 onFocused;
	/**
	 * Optional; when null, DPAD_UP on the first row is not consumed and the framework's own focus
	 * search handles it.
	 */
	private final @Nullable Function0 onFocusUp;
	private final @NonNull Function0 onFocusSidebar;
	/**
	 * Drawable resource id set as each card's foreground when its holder is created; when null,
	 * the layout's own foreground is left in place.
	 */
	private final @Nullable Integer focusForeground;
	/**
	 * Used when sizing cards and by the key listener, which reads the current value each time a
	 * key arrives.
	 */
	private int columns;
	private final @NonNull List<VodItemEntity> items = new ArrayList<>();

	/**
	 * The callbacks are stored as given and never replaced, so every holder's listeners call the
	 * same instances.
	 */
	public PosterAdapter(int columns, @NonNull Function0 onFocused, @NonNull Function1 onClicked, @NonNull Function0 onFocusSidebar, @Nullable Integer focusForeground, @Nullable Function0 onFocusUp) {
		this.columns = columns;
		this.onFocused = onFocused;
		this.onClicked = onClicked;
		this.onFocusSidebar = onFocusSidebar;
		this.focusForeground = focusForeground;
		this.onFocusUp = onFocusUp;
	}

	/** Default-arguments constructor: mask bits 0x10 and 0x20 drop focusForeground and onFocusUp. */
	public PosterAdapter(int columns, Function0 onFocused, Function1 onClicked, Function0 onFocusSidebar, Integer focusForeground, Function0 onFocusUp, int mask, DefaultConstructorMarker marker) {
		// Only bits 0x10 and 0x20 are tested; columns and the three required callbacks are passed
		// through whatever other bits are set.
		this(columns, onFocused, onClicked, onFocusSidebar, (mask & 0x10) != 0 ? null : focusForeground, (mask & 0x20) != 0 ? null : onFocusUp);
	}

	/**
	 * Does not rebind. Cards that are already bound keep the width computed from the old count
	 * until they are bound again, but the row and column key tests use the new count at once.
	 */
	public void setColumns(int newColumns) {
		columns = newColumns;
	}

	/**
	 * The incoming elements are copied into the adapter's own list, so later changes to the
	 * caller's list are not seen until setItems is called again.
	 */
	public void setItems(@NonNull List<VodItemEntity> newItems) {
		items.clear();
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	@Override public int getItemCount() {
		return items.size();
	}

	@Override public @NonNull PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		ItemPosterBinding binding = ItemPosterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
		// This runs once per created holder rather than per bind, so a recycled card keeps the
		// foreground it was created with.
		if(focusForeground != null) {
			binding.getRoot().setForeground(ContextCompat.getDrawable(parent.getContext(), focusForeground));
		}
		return new PosterViewHolder(binding);
	}

	/**
	 * Requests focus on the ViewHolder at {@code position}.
	 * If the view is not yet laid out, scrolls first and retries in a post.
	 */
	private void requestFocusAt(@NonNull RecyclerView recyclerView, int position) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// Any other layout manager, or none, makes the call a no-op, so focus is never moved in
		// that case.
		GridLayoutManager lm = layoutManager instanceof GridLayoutManager ? (GridLayoutManager) layoutManager : null;
		if(lm == null) {
			return;
		}
		View view = lm.findViewByPosition(position);
		if(view != null) {
			view.requestFocus();
		} else {
			// An off-screen position has no view yet. Scrolling schedules a layout, and the posted
			// lookup runs after it; if the view is still missing then, focus is left where it was.
			recyclerView.scrollToPosition(position);
			recyclerView.post(() -> {
				View deferred = lm.findViewByPosition(position);
				if(deferred != null) {
					deferred.requestFocus();
				}
			});
		}
	}

	/** Restores focus to the top-left item (position 0), waiting for a pending layout first. */
	public void restoreFocus(@NonNull RecyclerView recyclerView) {
		if(items.isEmpty()) {
			return;
		}
		// While a layout is pending, the first card may not exist or may sit at stale bounds, so
		// focus is requested only after the next global layout.
		if(recyclerView.isLayoutRequested()) {
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override public void onGlobalLayout() {
					// The listener removes itself before anything else, so focus is restored only
					// once and not on every later layout pass.
					recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					requestFocusAt(recyclerView, 0);
				}
			});
		} else {
			requestFocusAt(recyclerView, 0);
		}
	}

	public static final @NonNull Companion Companion = new Companion(null);


	public static final class PosterViewHolder extends RecyclerView.ViewHolder {
		private final @NonNull ItemPosterBinding binding;

		public PosterViewHolder(@NonNull ItemPosterBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}

		public @NonNull ItemPosterBinding getBinding() {
			return binding;
		}
	}

	/**
	 * On touchscreen devices, sizes the poster by plain grid math: a computed
	 * width capped at 132dp and a fixed 226:334 aspect.
	 */
	private void applyPosterSizing(@NonNull PosterViewHolder holder) {
		Context context = holder.itemView.getContext();
		// On non-touchscreen devices the sizes from the inflated layout are left untouched.
		if(!DeviceUtils.instance.isTouchscreenDevice(context)) {
			return;
		}
		float density = holder.itemView.getResources().getDisplayMetrics().density;
		int screenWidthPx = holder.itemView.getResources().getDisplayMetrics().widthPixels;
		int gridPaddingPx = (int) (40 * density);
		float itemSpacingPx = 10 * density;
		// The division is an integer division done before the spacing is subtracted. For example,
		// with density 2, a 1080px screen and 3 columns, (1080 − 80) / 3 = 333, and 333 − 20 =
		// 313px.
		int targetWidthPx = (int) ((screenWidthPx - gridPaddingPx) / columns - itemSpacingPx);
		// Continuing that example, the cap is 264px, so the width is 264. With 5 columns the
		// target is 200 − 20 = 180, which stays below the cap.
		int cappedWidthPx = Math.min(targetWidthPx, (int) (132 * density));
		// Width via the item's own LayoutParams.
		View root = holder.getBinding().getRoot();
		ViewGroup.LayoutParams rootLp = holder.getBinding().getRoot().getLayoutParams();
		rootLp.width = cappedWidthPx;
		root.setLayoutParams(rootLp);
		// Poster height by the fixed 226:334 flyer ratio.
		View poster = holder.getBinding().getRoot().getChildAt(0);
		ViewGroup.LayoutParams posterLp = poster.getLayoutParams();
		// For a width of 264, the height is 264 × 334 / 226 = 390.16, truncated to 390px; for a
		// width of 180 it is 266px.
		posterLp.height = (int) (cappedWidthPx * 334f / 226f);
		poster.setLayoutParams(posterLp);
	}

	@Override
	public void onBindViewHolder(@NonNull PosterViewHolder holder, int position) {
		applyPosterSizing(holder);
		VodItemEntity item = items.get(position);
		holder.getBinding().title.setText(item.getName());

		String url = item.getLogoUrl();
		// A null, empty or whitespace-only URL counts as no poster. Clearing the image stops a
		// recycled holder from still showing the previous item's poster.
		if(url == null || StringsKt.isBlank(url)) {
			holder.getBinding().imagePoster.setImageDrawable(null);
			// Any request still loading into this view is cancelled too.
			CoilUtils.dispose(holder.getBinding().imagePoster);
		} else {
			float density = holder.itemView.getResources().getDisplayMetrics().density;
			// For example, at density 2 the corner radius passed to the transformation is 20px.
			float radiusPx = 10.0f * density;
			ImageView imageView = holder.getBinding().imagePoster;
			// The request loads the URL returned by PosterUrls.card for the logo URL, not the raw
			// logo URL.
			String posterUrl = PosterUrls.INSTANCE.card(item.getLogoUrl());
			ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());
			ImageRequest.Builder builder = new ImageRequest.Builder(imageView.getContext()).data(posterUrl).target(imageView);
			builder.transformations(new RoundedCenterCrop(radiusPx));
			imageLoader.enqueue(builder.build());
		}

		PosterAdapter self = this;
		holder.getBinding().getRoot().setOnKeyListener((v, keyCode, event) -> {
			// UP on the first row goes to onFocusUp
			if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				int adapterPosition = holder.getBindingAdapterPosition();
				// A card is on the first row when its current adapter position is below columns;
				// for example, positions 0–3 when there are 4 columns. A negative position means
				// the holder is no longer bound, so the check skips it.
				if(adapterPosition >= 0 && adapterPosition < self.columns && self.onFocusUp != null) {
					if(event.getAction() == KeyEvent.ACTION_DOWN) {
						self.onFocusUp.invoke();
					}
					// Both key-down and key-up are consumed here, but the callback runs only on
					// key-down, so one press triggers one call.
					return true;
				}
			}

			// Dpad-left sidebar hand-off (first column only), fired on ACTION_DOWN only.
			if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position % self.columns == 0) {
				self.onFocusSidebar.invoke();
				return true;
			}
			return false;
		});

		holder.getBinding().getRoot().setOnClickListener(view -> {
			// The item is captured at bind time, so the click reports the entity the card was last
			// bound to.
			self.onClicked.invoke(item);
		});
		holder.getBinding().getRoot().setOnFocusChangeListener((view, hasFocus) -> {
			if(hasFocus) {
				self.onFocused.invoke();
			}
		});
	}

	@SuppressWarnings("unused")
	public static final class Companion {
		private Companion() {}
		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}
}
