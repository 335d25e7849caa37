/*
 * Gives typed, non-null access to the season dialog's two RecyclerViews and its close Button.
 * inflate builds the layout and passes its root to bind. bind looks each view up with
 * ViewBindings.findChildViewById in a fixed order. throwMissingId turns the first missing one into
 * a NullPointerException naming its id, so a returned binding holds no null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds season_dialog: the season chips, the episode list and the close button.
 */
public final class SeasonDialogBinding {
    private final LinearLayout root;
    /**
     * Both lists are only found here; this binding sets no adapter or layout manager on them.
     */
    public final RecyclerView recyclerSeasonsModal;
    public final RecyclerView recyclerEpisodes;
    /**
     * Typed as Button, so the view with this id must be a Button or a subclass, or bind fails with
     * ClassCastException.
     */
    public final Button closeButton;

    private SeasonDialogBinding(LinearLayout root, RecyclerView recyclerSeasonsModal, RecyclerView recyclerEpisodes, Button closeButton) {
        this.root = root;
        this.recyclerSeasonsModal = recyclerSeasonsModal;
        this.recyclerEpisodes = recyclerEpisodes;
        this.closeButton = closeButton;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static SeasonDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout params to the inflater. Attaching is done by addView and needs a
     * non-null parent when attachToParent is true.
     */
    public static SeasonDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.season_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static SeasonDialogBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.recycler_seasons_modal;
        RecyclerView recyclerSeasonsModal = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerSeasonsModal == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.recycler_episodes;
        RecyclerView recyclerEpisodes = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerEpisodes == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.season_close_button;
        Button closeButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            throwMissingId(rootView, id);
        }
        // The root cast runs after all lookups, so a root that is not a LinearLayout fails with
        // ClassCastException only once every child exists.
        return new SeasonDialogBinding((LinearLayout) rootView, recyclerSeasonsModal, recyclerEpisodes, closeButton);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
