/*
 * Binds a list-item layout with an ImageView and three TextViews under a LinearLayout root.
 * inflate produces the tree and delegates to bind. bind rejects a null root, then resolves the
 * four children one by one through ViewBindings.findChildViewById, throwing at the first id that
 * is absent.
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
 * Binds item_episode: one episode row with its still, title, air date and overview.
 */
public final class EpisodeBinding {
    private final LinearLayout root;
    public final ImageView imageEpisodeStill;
    public final TextView title;
    public final TextView airDate;
    public final TextView overview;

    /**
     * Only bind constructs this, with every child already checked for null.
     */
    private EpisodeBinding(LinearLayout root, ImageView imageEpisodeStill, TextView title, TextView airDate, TextView overview) {
        this.root = root;
        this.imageEpisodeStill = imageEpisodeStill;
        this.title = title;
        this.airDate = airDate;
        this.overview = overview;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static EpisodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaching is left to addView, which needs a non-null parent when attachToParent is true.
     */
    public static EpisodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_episode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static EpisodeBinding bind(View rootView) {
        // A null root fails here, before any lookup.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.image_episode_still;
        ImageView imageEpisodeStill = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageEpisodeStill == null) {
            throwMissingId(rootView, id);
        }
        // Field title binds id episode_title, and airDate and overview likewise drop the episode_
        // prefix; the error message uses the id name.
        id = R.id.episode_title;
        TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.episode_air_date;
        TextView airDate = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (airDate == null) {
            throwMissingId(rootView, id);
        }
        // Last lookup; reached only when the three earlier ones succeeded.
        id = R.id.episode_overview;
        TextView overview = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (overview == null) {
            throwMissingId(rootView, id);
        }
        return new EpisodeBinding((LinearLayout) rootView, imageEpisodeStill, title, airDate, overview);
    }

    /**
     * Always throws, so bind never continues after a failed lookup.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
