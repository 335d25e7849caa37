/*
 * Gives the games screen typed handles on its views. inflate builds the activity_games tree and
 * passes it to bind, which checks each id in turn and wraps the included top nav in its own
 * IncludedControlsBinding. It returns a binding with every field set, or throws
 * NullPointerException naming the first id it could not find. The root must be a LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the activity_games layout: the top nav, the day tabs, the
 * standings button and the game list.
 */
public final class ActivityGamesBinding {
    private final LinearLayout root;
    public final IncludedControlsBinding topNav;
    public final TextView yesterdayButton;
    public final TextView todayButton;
    public final TextView tomorrowButton;
    public final TextView standingsButton;
    public final RecyclerView gamesList;
    public final TextView emptyView;
    public final ProgressBar loadingView;

    /**
     * Reached only from bind after every lookup succeeded, so each public field is non-null.
     */
    private ActivityGamesBinding(LinearLayout root, IncludedControlsBinding topNav, TextView yesterdayButton, TextView todayButton, TextView tomorrowButton, TextView standingsButton, RecyclerView gamesList, TextView emptyView, ProgressBar loadingView) {
        this.root = root;
        this.topNav = topNav;
        this.yesterdayButton = yesterdayButton;
        this.todayButton = todayButton;
        this.tomorrowButton = tomorrowButton;
        this.standingsButton = standingsButton;
        this.gamesList = gamesList;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
    }

    /**
     * With no parent, the root is neither attached nor given container layout params.
     */
    public static ActivityGamesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityGamesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passes false and attaches through addView instead, so a null parent with attachToParent
        // true throws NullPointerException.
        View view = inflater.inflate(R.layout.activity_games, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The root cast to LinearLayout happens only in the return, after all children are found; a
     * view of the wrong class throws ClassCastException.
     */
    public static ActivityGamesBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        missing: {
            // Only the include's root is checked for presence here. How a missing view inside it
            // is handled is decided by IncludedControlsBinding.bind, not by the throw below.
            id = R.id.topNav;
            View topNavView = view.findViewById(id);
            if (topNavView == null) break missing;
            IncludedControlsBinding topNav = IncludedControlsBinding.bind(topNavView);
            id = R.id.yesterdayButton;
            TextView yesterdayButton = (TextView) view.findViewById(id);
            if (yesterdayButton == null) break missing;
            id = R.id.todayButton;
            TextView todayButton = (TextView) view.findViewById(id);
            if (todayButton == null) break missing;
            id = R.id.tomorrowButton;
            TextView tomorrowButton = (TextView) view.findViewById(id);
            if (tomorrowButton == null) break missing;
            id = R.id.standingsButton;
            TextView standingsButton = (TextView) view.findViewById(id);
            if (standingsButton == null) break missing;
            id = R.id.gamesList;
            RecyclerView gamesList = (RecyclerView) view.findViewById(id);
            if (gamesList == null) break missing;
            id = R.id.emptyView;
            TextView emptyView = (TextView) view.findViewById(id);
            if (emptyView == null) break missing;
            id = R.id.loadingView;
            ProgressBar loadingView = (ProgressBar) view.findViewById(id);
            if (loadingView == null) break missing;
            return new ActivityGamesBinding((LinearLayout) view, topNav, yesterdayButton, todayButton, tomorrowButton, standingsButton, gamesList, emptyView, loadingView);
        }
        // id still holds the lookup that broke out of the block, so the message names that view's
        // resource.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
