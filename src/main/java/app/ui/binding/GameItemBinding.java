/*
 * Binds a row layout of eleven views: three ImageViews, six TextViews, one untyped View and a
 * LinearLayout root. inflate creates the tree and passes it to bind. bind rejects a null root and
 * resolves the ten children via ViewBindings.findChildViewById in a fixed order, from image_league
 * to text_channel. The first absent child triggers throwMissingId, which always throws; only when
 * all are found does the constructor store them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds item_game: one game row: league, both teams with logos, score, status, live marker and channel.
 */
public final class GameItemBinding {
    private final LinearLayout root;
    public final ImageView imageLeague;
    public final TextView textLeague;
    public final ImageView imageHome;
    public final TextView textHome;
    public final TextView textScore;
    public final TextView textAway;
    public final ImageView imageAway;
    public final TextView textStatus;
    /**
     * Kept as a plain View, so any view class may carry this id without a cast failing.
     */
    public final View liveIndicator;
    public final TextView textChannel;

    /**
     * Private; bind calls it once all ten lookups have succeeded.
     */
    private GameItemBinding(LinearLayout root, ImageView imageLeague, TextView textLeague, ImageView imageHome, TextView textHome, TextView textScore, TextView textAway, ImageView imageAway, TextView textStatus, View liveIndicator, TextView textChannel) {
        this.root = root;
        this.imageLeague = imageLeague;
        this.textLeague = textLeague;
        this.imageHome = imageHome;
        this.textHome = textHome;
        this.textScore = textScore;
        this.textAway = textAway;
        this.imageAway = imageAway;
        this.textStatus = textStatus;
        this.liveIndicator = liveIndicator;
        this.textChannel = textChannel;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static GameItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to inflate with attachToRoot false, so it only provides layout params.
     * addView does the attaching and needs the parent to be non-null.
     */
    public static GameItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_game, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static GameItemBinding bind(View rootView) {
        // A null root fails with the parameter name, before any lookup.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.image_league;
        ImageView imageLeague = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageLeague == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_league;
        TextView textLeague = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textLeague == null) {
            throwMissingId(rootView, id);
        }
        // Home views are checked before the score and away views after it. With both image_home
        // and image_away missing, the error therefore names image_home.
        id = R.id.image_home;
        ImageView imageHome = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageHome == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_home;
        TextView textHome = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textHome == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_score;
        TextView textScore = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textScore == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_away;
        TextView textAway = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textAway == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.image_away;
        ImageView imageAway = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageAway == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_status;
        TextView textStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textStatus == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.live_indicator;
        // No cast here, because findChildViewById already returns a View.
        View liveIndicator = ViewBindings.findChildViewById(rootView, id);
        if (liveIndicator == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_channel;
        TextView textChannel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textChannel == null) {
            throwMissingId(rootView, id);
        }
        // All ten children are non-null; only the root cast to LinearLayout can still fail.
        return new GameItemBinding((LinearLayout) rootView, imageLeague, textLeague, imageHome, textHome, textScore, textAway, imageAway, textStatus, liveIndicator, textChannel);
    }

    /**
     * Always throws NullPointerException with the id's resource name; bind relies on this to stop
     * at the first missing view.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
