/*
 * Gives typed, non-null access to every cell of a league standings row: a position bar and number,
 * a team image and name, played, wins, draws, losses, goal difference, points and a container for
 * recent form. inflate builds the row and passes its root to bind. bind looks each view up with
 * findViewById in a fixed order inside a labeled block. The first null lookup leaves the block
 * with its id kept, and the code after the block throws a NullPointerException naming that id, so
 * a returned binding holds no null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the standing_row layout: one team's line of a league table.
 */
public final class StandingRowBinding {
    private final LinearLayout root;
    /**
     * A plain View, so any view type with this id is accepted.
     */
    public final View positionBar;
    public final TextView position;
    public final ImageView imageTeam;
    public final TextView team;
    public final TextView played;
    public final TextView wins;
    public final TextView draws;
    public final TextView losses;
    public final TextView goalDiff;
    public final TextView points;
    /**
     * Typed as LinearLayout; a layout using another container for this id fails the cast in bind
     * with ClassCastException.
     */
    public final LinearLayout formLayout;

    private StandingRowBinding(LinearLayout root, View positionBar, TextView position, ImageView imageTeam, TextView team, TextView played, TextView wins, TextView draws, TextView losses, TextView goalDiff, TextView points, LinearLayout formLayout) {
        this.root = root;
        this.positionBar = positionBar;
        this.position = position;
        this.imageTeam = imageTeam;
        this.team = team;
        this.played = played;
        this.wins = wins;
        this.draws = draws;
        this.losses = losses;
        this.goalDiff = goalDiff;
        this.points = points;
        this.formLayout = formLayout;
    }

    public static StandingRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout params to the inflater. Attaching is done by addView and needs a
     * non-null parent when attachToParent is true.
     */
    public static StandingRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.standing_row, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static StandingRowBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        missing: {
            id = R.id.positionBar;
            // findViewById also matches view itself, so a root carrying one of these ids would be
            // returned for it.
            View positionBar = view.findViewById(id);
            if (positionBar == null) break missing;
            id = R.id.position;
            TextView position = (TextView) view.findViewById(id);
            if (position == null) break missing;
            id = R.id.imageTeam;
            ImageView imageTeam = (ImageView) view.findViewById(id);
            if (imageTeam == null) break missing;
            id = R.id.team;
            TextView team = (TextView) view.findViewById(id);
            if (team == null) break missing;
            id = R.id.played;
            TextView played = (TextView) view.findViewById(id);
            if (played == null) break missing;
            id = R.id.wins;
            TextView wins = (TextView) view.findViewById(id);
            if (wins == null) break missing;
            id = R.id.draws;
            TextView draws = (TextView) view.findViewById(id);
            if (draws == null) break missing;
            id = R.id.losses;
            TextView losses = (TextView) view.findViewById(id);
            if (losses == null) break missing;
            id = R.id.goalDiff;
            TextView goalDiff = (TextView) view.findViewById(id);
            if (goalDiff == null) break missing;
            id = R.id.points;
            TextView points = (TextView) view.findViewById(id);
            if (points == null) break missing;
            id = R.id.formLayout;
            LinearLayout formLayout = (LinearLayout) view.findViewById(id);
            if (formLayout == null) break missing;
            // Reached only when all eleven lookups succeeded. The root cast comes last, so a
            // missing child is reported ahead of a root that is not a LinearLayout.
            return new StandingRowBinding((LinearLayout) view, positionBar, position, imageTeam, team, played, wins, draws, losses, goalDiff, points, formLayout);
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
