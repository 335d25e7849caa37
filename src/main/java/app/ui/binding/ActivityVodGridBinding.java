/*
 * Binds the views of one inflated screen layout to typed fields: two RecyclerViews with their
 * containers, a header, a progress bar and an empty-state text. inflate builds the tree and
 * delegates to bind. bind resolves the nine children in a fixed order and throws on the first one
 * that is absent; the constructor then only stores references. getRoot returns the FrameLayout the
 * whole tree hangs from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the activity_vod_grid layout: the subgenre sidebar, the header
 * with title and search button, and the poster grid.
 */
public final class ActivityVodGridBinding {
    /**
     * The view given to bind, cast to FrameLayout.
     */
    private final FrameLayout root;
    public final LinearLayout sidebar;
    /**
     * Both RecyclerViews are bound as plain references; no adapter or layout manager is set in
     * this class.
     */
    public final RecyclerView recyclerSubgenres;
    public final LinearLayout header;
    public final TextView title;
    public final TextView searchButton;
    public final RecyclerView recyclerGrid;
    public final TextView exitButton;
    public final ProgressBar loadingIndicator;
    public final TextView emptyState;

    private ActivityVodGridBinding(FrameLayout root, LinearLayout sidebar, RecyclerView recyclerSubgenres, LinearLayout header, TextView title, TextView searchButton, RecyclerView recyclerGrid, TextView exitButton, ProgressBar loadingIndicator, TextView emptyState) {
        this.root = root;
        this.sidebar = sidebar;
        this.recyclerSubgenres = recyclerSubgenres;
        this.header = header;
        this.title = title;
        this.searchButton = searchButton;
        this.recyclerGrid = recyclerGrid;
        this.exitButton = exitButton;
        this.loadingIndicator = loadingIndicator;
        this.emptyState = emptyState;
    }

    public static ActivityVodGridBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only provides layout params to inflate. Adding happens in addView, which needs a
     * non-null parent when attachToParent is true.
     */
    public static ActivityVodGridBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.activity_vod_grid, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * findViewById searches the whole subtree, so a view nested inside another bound container is
     * found the same way as a direct child.
     */
    public static ActivityVodGridBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        // Nine lookups in order; on the first null, control leaves the block with id set to that
        // lookup. For example, a layout without emptyState passes eight checks and reports
        // R.id.emptyState.
        missing: {
            id = R.id.sidebar;
            LinearLayout sidebar = (LinearLayout) view.findViewById(id);
            if (sidebar == null) break missing;
            id = R.id.recyclerSubgenres;
            RecyclerView recyclerSubgenres = (RecyclerView) view.findViewById(id);
            if (recyclerSubgenres == null) break missing;
            id = R.id.header;
            LinearLayout header = (LinearLayout) view.findViewById(id);
            if (header == null) break missing;
            id = R.id.title;
            TextView title = (TextView) view.findViewById(id);
            if (title == null) break missing;
            id = R.id.searchButton;
            TextView searchButton = (TextView) view.findViewById(id);
            if (searchButton == null) break missing;
            id = R.id.recyclerGrid;
            RecyclerView recyclerGrid = (RecyclerView) view.findViewById(id);
            if (recyclerGrid == null) break missing;
            id = R.id.exitButton;
            TextView exitButton = (TextView) view.findViewById(id);
            if (exitButton == null) break missing;
            id = R.id.loadingIndicator;
            ProgressBar loadingIndicator = (ProgressBar) view.findViewById(id);
            if (loadingIndicator == null) break missing;
            id = R.id.emptyState;
            TextView emptyState = (TextView) view.findViewById(id);
            if (emptyState == null) break missing;
            // All nine children exist here, but the root cast to FrameLayout can still fail with
            // ClassCastException.
            return new ActivityVodGridBinding((FrameLayout) view, sidebar, recyclerSubgenres, header, title, searchButton, recyclerGrid, exitButton, loadingIndicator, emptyState);
        }
        // Runs only after a break, so id names a view that was not found.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
