/*
 * Gives the match-detail screen typed handles on its views. inflate builds the
 * activity_game_detail tree and passes it to bind, which looks up each of the eighteen child views
 * by id, casts it, and hands them all to the private constructor along with the root cast to
 * ScrollView. A caller either inflates, optionally attaching to a parent, or binds a view that is
 * already inflated. Either way the result is a binding with every field filled, or an exception; a
 * binding with null fields is never produced.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the activity_game_detail layout: the match header, the
 * matched channels and the incidents, lineups, stats and prediction sections.
 */
public final class ActivityGameDetailBinding {
    private final ScrollView root;
    public final TextView leagueText;
    public final ImageView imageHome;
    public final TextView homeName;
    public final TextView scoreText;
    public final TextView statusText;
    public final TextView awayName;
    public final ImageView imageAway;
    public final TextView infoText;
    public final TextView channelsTitle;
    public final LinearLayout channelsRow;
    public final TextView incidentsTitle;
    public final TextView incidentsText;
    public final TextView lineupsTitle;
    public final TextView lineupsText;
    public final TextView statsTitle;
    public final TextView statsText;
    public final TextView predictionTitle;
    public final TextView predictionText;

    /**
     * Only bind calls this, and only after every argument has passed its null check, so each
     * public field is non-null.
     */
    private ActivityGameDetailBinding(ScrollView root, TextView leagueText, ImageView imageHome, TextView homeName, TextView scoreText, TextView statusText, TextView awayName, ImageView imageAway, TextView infoText, TextView channelsTitle, LinearLayout channelsRow, TextView incidentsTitle, TextView incidentsText, TextView lineupsTitle, TextView lineupsText, TextView statsTitle, TextView statsText, TextView predictionTitle, TextView predictionText) {
        this.root = root;
        this.leagueText = leagueText;
        this.imageHome = imageHome;
        this.homeName = homeName;
        this.scoreText = scoreText;
        this.statusText = statusText;
        this.awayName = awayName;
        this.imageAway = imageAway;
        this.infoText = infoText;
        this.channelsTitle = channelsTitle;
        this.channelsRow = channelsRow;
        this.incidentsTitle = incidentsTitle;
        this.incidentsText = incidentsText;
        this.lineupsTitle = lineupsTitle;
        this.lineupsText = lineupsText;
        this.statsTitle = statsTitle;
        this.statsText = statsText;
        this.predictionTitle = predictionTitle;
        this.predictionText = predictionText;
    }

    /**
     * Inflates with no parent, so the root is neither attached nor given layout params from a
     * container; the caller adds getRoot() itself, for example through setContentView.
     */
    public static ActivityGameDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGameDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always passes false to the inflater and attaches with addView below instead. A given
        // parent still supplies the root's layout params. If attachToParent is true and parent is
        // null, parent.addView throws NullPointerException.
        View view = inflater.inflate(R.layout.activity_game_detail, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Works on any view whose subtree holds these ids, since findViewById searches the view and
     * its descendants. The root must be a ScrollView, or the cast in the return throws
     * ClassCastException; a child of the wrong class fails its own cast the same way.
     */
    public static ActivityGameDetailBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        // Each break missing leaves the block with id still set to the view that was not found,
        // and that is the only path to the throw below; when every view is found, the method
        // returns from inside the block.
        missing: {
            id = R.id.leagueText;
            // Java allows casting null, so doing the cast before the null test does not fail for a
            // missing view; only a found view of the wrong class throws here.
            TextView leagueText = (TextView) view.findViewById(id);
            if (leagueText == null) break missing;
            id = R.id.imageHome;
            ImageView imageHome = (ImageView) view.findViewById(id);
            if (imageHome == null) break missing;
            id = R.id.homeName;
            TextView homeName = (TextView) view.findViewById(id);
            if (homeName == null) break missing;
            id = R.id.scoreText;
            TextView scoreText = (TextView) view.findViewById(id);
            if (scoreText == null) break missing;
            id = R.id.statusText;
            TextView statusText = (TextView) view.findViewById(id);
            if (statusText == null) break missing;
            id = R.id.awayName;
            TextView awayName = (TextView) view.findViewById(id);
            if (awayName == null) break missing;
            id = R.id.imageAway;
            ImageView imageAway = (ImageView) view.findViewById(id);
            if (imageAway == null) break missing;
            id = R.id.infoText;
            TextView infoText = (TextView) view.findViewById(id);
            if (infoText == null) break missing;
            id = R.id.channelsTitle;
            TextView channelsTitle = (TextView) view.findViewById(id);
            if (channelsTitle == null) break missing;
            id = R.id.channelsRow;
            LinearLayout channelsRow = (LinearLayout) view.findViewById(id);
            if (channelsRow == null) break missing;
            id = R.id.incidentsTitle;
            TextView incidentsTitle = (TextView) view.findViewById(id);
            if (incidentsTitle == null) break missing;
            id = R.id.incidentsText;
            TextView incidentsText = (TextView) view.findViewById(id);
            if (incidentsText == null) break missing;
            id = R.id.lineupsTitle;
            TextView lineupsTitle = (TextView) view.findViewById(id);
            if (lineupsTitle == null) break missing;
            id = R.id.lineupsText;
            TextView lineupsText = (TextView) view.findViewById(id);
            if (lineupsText == null) break missing;
            id = R.id.statsTitle;
            TextView statsTitle = (TextView) view.findViewById(id);
            if (statsTitle == null) break missing;
            id = R.id.statsText;
            TextView statsText = (TextView) view.findViewById(id);
            if (statsText == null) break missing;
            id = R.id.predictionTitle;
            TextView predictionTitle = (TextView) view.findViewById(id);
            if (predictionTitle == null) break missing;
            id = R.id.predictionText;
            TextView predictionText = (TextView) view.findViewById(id);
            if (predictionText == null) break missing;
            // The root is cast only here, after all children are found, so a tree with a wrong
            // root class and a missing child reports the missing child.
            return new ActivityGameDetailBinding((ScrollView) view, leagueText, imageHome, homeName, scoreText, statusText, awayName, imageAway, infoText, channelsTitle, channelsRow, incidentsTitle, incidentsText, lineupsTitle, lineupsText, statsTitle, statsText, predictionTitle, predictionText);
        }
        // Turns the numeric id into its full resource name for the message, so a missing scoreText
        // is reported by name rather than as a raw integer.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public ScrollView getRoot() {
        return root;
    }
}
