/*
 * Wraps the views of one inflated screen layout as typed public fields. Either inflate method
 * builds the tree from the layout resource and passes it to bind. bind looks up fourteen children,
 * stopping at the first one that is absent, and only then constructs the binding around a
 * FrameLayout root. The fields are final and set once in the constructor, so a binding stays tied
 * to the tree it was built from; binding the same tree again yields a new object holding the same
 * views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the activity_vod_detail layout: backdrop, title or title
 * logo, metadata, credits, the action buttons and the resume progress.
 */
public final class ActivityVodDetailBinding {
    /**
     * The view passed to bind, cast to FrameLayout; bind fails with ClassCastException if the
     * layout's top view is some other class.
     */
    private final FrameLayout root;
    public final ImageView imageDetailBackdrop;
    public final TextView subgenreText;
    public final ImageView subgenreIcon;
    public final TextView titleText;
    public final ImageView imageDetailTitleLogo;
    public final TextView metaLine;
    public final TextView description;
    public final TextView creditsText;
    public final TextView resumeButton;
    public final TextView playButton;
    public final TextView seasonsButton;
    public final TextView favoriteButton;
    /**
     * Two separate ProgressBar views are bound, this one and loading below, each under its own id.
     */
    public final ProgressBar progressBar;
    public final ProgressBar loading;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private ActivityVodDetailBinding(FrameLayout root, ImageView imageDetailBackdrop, TextView subgenreText, ImageView subgenreIcon, TextView titleText, ImageView imageDetailTitleLogo, TextView metaLine, TextView description, TextView creditsText, TextView resumeButton, TextView playButton, TextView seasonsButton, TextView favoriteButton, ProgressBar progressBar, ProgressBar loading) {
        this.root = root;
        this.imageDetailBackdrop = imageDetailBackdrop;
        this.subgenreText = subgenreText;
        this.subgenreIcon = subgenreIcon;
        this.titleText = titleText;
        this.imageDetailTitleLogo = imageDetailTitleLogo;
        this.metaLine = metaLine;
        this.description = description;
        this.creditsText = creditsText;
        this.resumeButton = resumeButton;
        this.playButton = playButton;
        this.seasonsButton = seasonsButton;
        this.favoriteButton = favoriteButton;
        this.progressBar = progressBar;
        this.loading = loading;
    }

    /**
     * Same as the three-argument form with a null parent and no attaching.
     */
    public static ActivityVodDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to inflate with attachToRoot false, so it only shapes the layout
     * params. When attachToParent is true, parent must be non-null for addView.
     */
    public static ActivityVodDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.activity_vod_detail, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Mixes ImageView, TextView and ProgressBar casts. Each cast is checked at run time, so a view
     * whose class differs from the field type throws ClassCastException rather than the
     * missing-view error.
     */
    public static ActivityVodDetailBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        // Fourteen lookups run in field order, and a failed one jumps past the return with id
        // naming the missing view. For example, a layout lacking only loading passes the first
        // thirteen checks and reports R.id.loading.
        missing: {
            id = R.id.imageDetailBackdrop;
            ImageView imageDetailBackdrop = (ImageView) view.findViewById(id);
            if (imageDetailBackdrop == null) break missing;
            id = R.id.subgenreText;
            TextView subgenreText = (TextView) view.findViewById(id);
            if (subgenreText == null) break missing;
            id = R.id.subgenreIcon;
            ImageView subgenreIcon = (ImageView) view.findViewById(id);
            if (subgenreIcon == null) break missing;
            id = R.id.titleText;
            TextView titleText = (TextView) view.findViewById(id);
            if (titleText == null) break missing;
            id = R.id.imageDetailTitleLogo;
            ImageView imageDetailTitleLogo = (ImageView) view.findViewById(id);
            if (imageDetailTitleLogo == null) break missing;
            id = R.id.metaLine;
            TextView metaLine = (TextView) view.findViewById(id);
            if (metaLine == null) break missing;
            id = R.id.description;
            TextView description = (TextView) view.findViewById(id);
            if (description == null) break missing;
            id = R.id.creditsText;
            TextView creditsText = (TextView) view.findViewById(id);
            if (creditsText == null) break missing;
            id = R.id.resumeButton;
            TextView resumeButton = (TextView) view.findViewById(id);
            if (resumeButton == null) break missing;
            id = R.id.playButton;
            TextView playButton = (TextView) view.findViewById(id);
            if (playButton == null) break missing;
            id = R.id.seasonsButton;
            TextView seasonsButton = (TextView) view.findViewById(id);
            if (seasonsButton == null) break missing;
            id = R.id.favoriteButton;
            TextView favoriteButton = (TextView) view.findViewById(id);
            if (favoriteButton == null) break missing;
            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) view.findViewById(id);
            if (progressBar == null) break missing;
            id = R.id.loading;
            ProgressBar loading = (ProgressBar) view.findViewById(id);
            if (loading == null) break missing;
            // Reached only when all fourteen views were found; the root cast comes last, after the
            // children.
            return new ActivityVodDetailBinding((FrameLayout) view, imageDetailBackdrop, subgenreText, subgenreIcon, titleText, imageDetailTitleLogo, metaLine, description, creditsText, resumeButton, playButton, seasonsButton, favoriteButton, progressBar, loading);
        }
        // Only reachable by a break from the block above.
        String resourceName = view.getResources().getResourceName(id);
        // The message ends with the resource name of the first missing id, which tells which
        // layout entry to restore.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
