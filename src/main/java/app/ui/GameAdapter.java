/*
 * Shows games in a RecyclerView list whose base class m_2 is given GAME_DIFF, so rows are matched
 * by game id and rebound when entries differ. Each holder fills the team, league, score and status
 * texts and requests three logos. For live games it also shows a marker and colors the score, and
 * it adds a channel label when the game has one. Clicking a row passes its GameEntry to the
 * onClick given to the constructor.
 */
package app.ui;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.resources.ColorResIds;
import app.ui.binding.GameItemBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.obmeno.tv.sports.GameCardFormatter;
import com.obmeno.tv.sports.GameEntry;
import com.obmeno.tv.sports.GameStatusHelper;

public final class GameAdapter extends ListAdapter {
    public static final Companion Companion = new Companion(null);
    /**
     * One static instance is shared by all adapters; the callback keeps no state.
     */
    private static final GameDiffCallback GAME_DIFF = new GameDiffCallback();
    private final Function1 onClick;

    public GameAdapter(Function1 onClick) {
        super(GAME_DIFF);
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.onClick = onClick;
    }

    public static final Function1 getOnClick(GameAdapter adapter) {
        return adapter.onClick;
    }

    /**
     * F(position) returns the entry held by the base class, which is cast to GameEntry before the
     * holder fills the views.
     */
    public void bindGame(GameViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Object o = getItem(position);
        Intrinsics.checkNotNullExpressionValue(o, "getItem(...)");
        holder.bind((GameEntry) o);
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        GameItemBinding itemBinding = GameItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(itemBinding, "inflate(...)");
        return new GameViewHolder(itemBinding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGame((GameViewHolder) holder, position);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // Games are the same item when their ids match; contents compare by equality.
    private static final class GameDiffCallback extends DiffUtil.ItemCallback {
        /**
         * a reports whether two entries have the same contents and b whether they are the same
         * game; both cast their arguments to GameEntry.
         */
        @Override
        public boolean areContentsTheSame(Object o, Object o1) {
            return areGameContentsSame((GameEntry) o, (GameEntry) o1);
        }

        @Override
        public boolean areItemsTheSame(Object o, Object o1) {
            return areGameItemsSame((GameEntry) o, (GameEntry) o1);
        }

        public boolean areGameContentsSame(GameEntry oldItem, GameEntry newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem, newItem);
        }

        public boolean areGameItemsSame(GameEntry oldItem, GameEntry newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // Only ids are compared, so a game whose other fields change keeps its identity and is
            // compared again by contents.
            return oldItem.getId() == newItem.getId();
        }
    }

    /**
     * It is an inner class so the click listener can reach the enclosing adapter's onClick.
     */
    public final class GameViewHolder extends RecyclerView.ViewHolder {
        private final GameItemBinding binding;

        public GameViewHolder(GameItemBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(GameEntry game) {
            Intrinsics.checkNotNullParameter(game, "game");
            TextView homeView = this.binding.textHome;
            String homeName = game.getHomeName();
            homeView.setText(homeName == null ? "" : homeName);
            TextView awayView = this.binding.textAway;
            String awayName = game.getAwayName();
            awayView.setText(awayName == null ? "" : awayName);
            TextView leagueView = this.binding.textLeague;
            String leagueName = game.getLeagueName();
            leagueView.setText(leagueName != null ? leagueName : "");
            TextView scoreView = this.binding.textScore;
            GameCardFormatter formatter = GameCardFormatter.INSTANCE;
            scoreView.setText(formatter.scoreLine(game));
            this.binding.textStatus.setText(formatter.statusLine(game));
            // liveFlag is 1 only for State.LIVE and drives both the indicator and the score color.
            int liveFlag;
            if (GameStatusHelper.INSTANCE.state(game) == GameStatusHelper.State.LIVE) {
                liveFlag = 1;
            } else {
                liveFlag = 0;
            }
            // Rows that are not live hide the indicator with GONE, so it leaves no space.
            this.binding.liveIndicator.setVisibility(liveFlag != 0 ? View.VISIBLE : View.GONE);
            // Scores that are not live are opaque white (-1), live ones use -14009; both branches
            // set a color, so recycled rows never keep a stale one.
            this.binding.textScore.setTextColor(liveFlag != 0 ? -14009 : -1);
            ImageView homeImage = this.binding.imageHome;
            Intrinsics.checkNotNullExpressionValue(homeImage, "imageHome");
            String homeLogo = game.getHomeLogo();
            // Each logo gets its own request with its image view as target, and all three are
            // requested again on every bind.
            coil.Coil.imageLoader(homeImage.getContext()).enqueue(new coil.request.ImageRequest.Builder(homeImage.getContext()).data(homeLogo).target(homeImage).build());
            ImageView awayImage = this.binding.imageAway;
            Intrinsics.checkNotNullExpressionValue(awayImage, "imageAway");
            String awayLogo = game.getAwayLogo();
            coil.Coil.imageLoader(awayImage.getContext()).enqueue(new coil.request.ImageRequest.Builder(awayImage.getContext()).data(awayLogo).target(awayImage).build());
            ImageView leagueImage = this.binding.imageLeague;
            Intrinsics.checkNotNullExpressionValue(leagueImage, "imageLeague");
            String leagueLogo = game.getLeagueLogo();
            coil.Coil.imageLoader(leagueImage.getContext()).enqueue(new coil.request.ImageRequest.Builder(leagueImage.getContext()).data(leagueLogo).target(leagueImage).build());
            String canal = game.getCanal();
            // The label shows only for a non-null canal that O3.m_2.p rejects; otherwise GONE
            // hides it, including a label left over from a recycled row.
            if (canal != null && !kotlin.text.StringsKt.isBlank(canal)) {
                this.binding.textChannel.setVisibility(View.VISIBLE);
                GameItemBinding itemBinding = this.binding;
                // The text is the channelLabel string resource formatted with canal.
                itemBinding.textChannel.setText(itemBinding.getRoot().getContext().getString(ColorResIds.channelLabel, canal));
            } else {
                this.binding.textChannel.setVisibility(View.GONE);
            }
            View root = this.binding.getRoot();
            GameAdapter adapter = GameAdapter.this;
            // The lambda captures this game, so a click reports the entry bound most recently to
            // the row.
            root.setOnClickListener(clickedView -> GameAdapter.getOnClick(adapter).invoke(game));
        }
    }
}
