/*
 * Shows a vertical, D-pad driven list of episodes. It keeps its own copy of the episode list and
 * binds each row's title, air date, synopsis and still image. Clicks and key presses go back to
 * the caller through the two constructor callbacks. setEpisodes and updateEpisodes replace the
 * list and trigger rebinds, and bindEpisode attaches listeners that capture the row's position and
 * episode. Up and down move focus one row through focusItem, which scrolls first when the target
 * row has no view yet; up on the first row hands focus back through onFocusUp.
 */
package app.vod.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.ui.binding.EpisodeBinding;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.util.CoilUtils;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.vod.VodEpisode;

import java.util.ArrayList;
import java.util.List;

public final class EpisodeAdapter extends RecyclerView.Adapter {
    /**
     * Copy owned by the adapter and filled only by clear-and-addAll, so later changes to the
     * caller's list do not reach the adapter until the list is passed in again.
     */
    private final List<VodEpisode> episodes;
    /**
     * Receives the clicked VodEpisode; invoked from onEpisodeClick.
     */
    private final Function1 onClicked;
    /**
     * Called when up is pressed on the first row without key repeat, so focus can leave the list
     * upward.
     */
    private final Function0 onFocusUp;

    public static final class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private final EpisodeBinding binding;

        public EpisodeViewHolder(EpisodeBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final EpisodeBinding getBinding() {
            return this.binding;
        }
    }

    public EpisodeAdapter(Function1 onClicked, Function0 onFocusUp) {
        Intrinsics.checkNotNullParameter(onClicked, "onClicked");
        Intrinsics.checkNotNullParameter(onFocusUp, "onFocusUp");
        this.onClicked = onClicked;
        this.onFocusUp = onFocusUp;
        this.episodes = new ArrayList();
    }

    /**
     * Only acts when the layout manager is a LinearLayoutManager or a subclass of it; with any
     * other manager, or none, the request is dropped without effect.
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
            // The posted runnable runs after the scroll has been laid out, which is when
            // findViewByPosition can return the row.
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    EpisodeAdapter.focusAfterScroll(linearLayoutManager2, index);
                }
            });
        }
    }

    /**
     * Second lookup after the scroll; if the row still has no view, for example because the index
     * is past the end, nothing is focused.
     */
    private static final void focusAfterScroll(LinearLayoutManager layoutManager, int i) {
        Intrinsics.checkNotNullParameter(layoutManager, "$layoutManager");
        View itemView = layoutManager.findViewByPosition(i);
        if (itemView != null) {
            itemView.requestFocus();
        }
    }

    /**
     * Full replacement: notifyDataSetChanged rebinds every row, which keeps each listener's
     * captured position in step with the list.
     */
    public final void setEpisodes(List<VodEpisode> newEpisodes) {
        Intrinsics.checkNotNullParameter(newEpisodes, "newEpisodes");
        this.episodes.clear();
        this.episodes.addAll(newEpisodes);
        notifyDataSetChanged();
    }

    /**
     * When the size is unchanged, only the contents are swapped and every row is marked changed,
     * so rows are rebound without being treated as inserted or removed; a size change falls back
     * to setEpisodes. Example: 10 episodes replaced by 10 gives notifyItemRangeChanged(0, 10).
     */
    public final void updateEpisodes(List<VodEpisode> newEpisodes) {
        Intrinsics.checkNotNullParameter(newEpisodes, "newEpisodes");
        if (newEpisodes.size() != this.episodes.size()) {
            setEpisodes(newEpisodes);
            return;
        }
        this.episodes.clear();
        this.episodes.addAll(newEpisodes);
        notifyItemRangeChanged(0, this.episodes.size());
    }

    /**
     * Title precedence is epName, then label, then a numbered fallback. A blank label, episode
     * number 3 and no epName give "Episódio 3"; a non-blank epName wins over any label.
     */
    public void bindEpisode(EpisodeViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final VodEpisode vodEpisode = this.episodes.get(position);
        String title = vodEpisode.getLabel();
        if (StringsKt.isBlank(title)) {
            title = "Episódio " + vodEpisode.getEpisodeNumber();
        }
        TextView textView = holder.getBinding().title;
        String epName = vodEpisode.getEpName();
        if (epName != null && !StringsKt.isBlank(epName)) {
            title = epName;
        }
        textView.setText(title);
        String epAirDate = vodEpisode.getEpAirDate();
        // Visibility is set both ways (GONE and VISIBLE) because recycled holders keep the
        // state of their previous episode.
        if (epAirDate == null || StringsKt.isBlank(epAirDate)) {
            holder.getBinding().airDate.setVisibility(View.GONE);
        } else {
            holder.getBinding().airDate.setVisibility(View.VISIBLE);
            holder.getBinding().airDate.setText(vodEpisode.getEpAirDate());
        }
        String epOverview = vodEpisode.getEpOverview();
        if (epOverview == null || StringsKt.isBlank(epOverview)) {
            holder.getBinding().overview.setVisibility(View.GONE);
        } else {
            holder.getBinding().overview.setVisibility(View.VISIBLE);
            holder.getBinding().overview.setText(vodEpisode.getEpOverview());
        }
        String epStillUrl = vodEpisode.getEpStillUrl();
        if (epStillUrl == null || StringsKt.isBlank(epStillUrl)) {
            // A blank URL cancels any load still pending for this recycled view and clears its
            // drawable, so a still from an earlier episode can neither remain nor arrive late.
            CoilUtils.dispose(holder.getBinding().imageEpisodeStill);
            holder.getBinding().imageEpisodeStill.setImageDrawable(null);
        } else {
            ImageView imageEpisodeStill = holder.getBinding().imageEpisodeStill;
            Intrinsics.checkNotNullExpressionValue(imageEpisodeStill, "imageEpisodeStill");
            String epStillUrl2 = vodEpisode.getEpStillUrl();
            // For a non-blank URL, a request targeting this view is queued on the shared Coil
            // loader, and the image is set on the view when the load finishes.
            ImageLoader imageLoader = Coil.imageLoader(imageEpisodeStill.getContext());
            ImageRequest.Builder imageRequestBuilder = new ImageRequest.Builder(imageEpisodeStill.getContext());
            imageRequestBuilder.data(epStillUrl2);
            imageRequestBuilder.target(imageEpisodeStill);
            imageLoader.enqueue(imageRequestBuilder.build());
        }
        // The listener captures the bind-time position, from which onEpisodeKey works out the
        // neighbouring rows for up and down.
        holder.getBinding().getRoot().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int i, KeyEvent keyEvent) {
                return EpisodeAdapter.onEpisodeKey(position, EpisodeAdapter.this, view, i, keyEvent);
            }
        });
        holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EpisodeAdapter.onEpisodeClick(EpisodeAdapter.this, vodEpisode, view);
            }
        });
    }

    /**
     * Returns true when the key is consumed. Only key-down events (action 0) are handled; key-up
     * returns false so it passes through untouched.
     */
    private static final boolean onEpisodeKey(int position, EpisodeAdapter episodeAdapter, View view, int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(episodeAdapter, "this$0");
        if (event.getAction() != 0) {
            return false;
        }
        ViewParent parent = view.getParent();
        RecyclerView recyclerView = parent instanceof RecyclerView ? (RecyclerView) parent : null;
        // 19 = DPAD_UP, 20 = DPAD_DOWN
        if (keyCode == 19) {
            // A held up key on the first row repeats with a non-zero count and is swallowed by the
            // next check, so holding up does not leave the list; only a fresh press calls
            // onFocusUp.
            if (position == 0 && event.getRepeatCount() == 0) {
                episodeAdapter.onFocusUp.invoke();
                return true;
            }
            if (position == 0) {
                return true;
            }
            // Without a RecyclerView parent, up on a later row is not consumed and default focus
            // search takes over.
            if (recyclerView == null) {
                return false;
            }
            episodeAdapter.focusItem(recyclerView, position - 1);
            return true;
        }
        // Any key other than up or down is left to default handling.
        if (keyCode != 20) {
            return false;
        }
        // Down is consumed in every case, even on the last row or without a RecyclerView parent,
        // so focus never leaves the list downward.
        if (recyclerView != null && position < episodeAdapter.episodes.size() - 1) {
            episodeAdapter.focusItem(recyclerView, position + 1);
        }
        return true;
    }

    private static final void onEpisodeClick(EpisodeAdapter episodeAdapter, VodEpisode vodEpisode, View view) {
        Intrinsics.checkNotNullParameter(episodeAdapter, "this$0");
        Intrinsics.checkNotNullParameter(vodEpisode, "$episode");
        episodeAdapter.onClicked.invoke(vodEpisode);
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToParent false, because RecyclerView attaches item views itself.
        EpisodeBinding episodeBinding = EpisodeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(episodeBinding, "inflate(...)");
        return new EpisodeViewHolder(episodeBinding);
    }

    @Override
    public int getItemCount() {
        return this.episodes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only creates EpisodeViewHolder instances.
        bindEpisode((EpisodeViewHolder) holder, i);
    }
}
