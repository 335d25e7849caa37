/*
 * Gives the novelas screen typed handles on its views. bind finds the hero backdrop, the trailer
 * TextureView, the top nav (wrapped through IncludedControlsBinding), the hero texts and poster,
 * the shelves list, the empty text and the progress bar, in that fixed order. It then casts the
 * root to FrameLayout, or throws NullPointerException naming the first id it could not find.
 * inflate builds activity_novelas and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the activity_novelas layout: the hero (backdrop, poster,
 * trailer surface, texts), the top nav and the shelves.
 */
public final class ActivityNovelasBinding {
    private final FrameLayout root;
    public final ImageView imageHero;
    public final TextureView videoPreviewHero;
    public final IncludedControlsBinding topNav;
    public final TextView heroGenre;
    public final TextView heroTitle;
    public final TextView heroMeta;
    public final TextView heroDescription;
    public final ImageView imageHeroPoster;
    public final RecyclerView shelves;
    public final TextView emptyState;
    public final ProgressBar loading;

    /**
     * Only bind calls this, after every lookup succeeded, so each public field is non-null.
     */
    private ActivityNovelasBinding(FrameLayout root, ImageView imageHero, TextureView videoPreviewHero, IncludedControlsBinding topNav, TextView heroGenre, TextView heroTitle, TextView heroMeta, TextView heroDescription, ImageView imageHeroPoster, RecyclerView shelves, TextView emptyState, ProgressBar loading) {
        this.root = root;
        this.imageHero = imageHero;
        this.videoPreviewHero = videoPreviewHero;
        this.topNav = topNav;
        this.heroGenre = heroGenre;
        this.heroTitle = heroTitle;
        this.heroMeta = heroMeta;
        this.heroDescription = heroDescription;
        this.imageHeroPoster = imageHeroPoster;
        this.shelves = shelves;
        this.emptyState = emptyState;
        this.loading = loading;
    }

    /**
     * With no parent, the root is neither attached nor given layout params from a container.
     */
    public static ActivityNovelasBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityNovelasBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; addView does, so attachToParent true with a null parent
        // throws NullPointerException.
        View view = inflater.inflate(R.layout.activity_novelas, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Works on any view whose subtree holds these ids. A found view of the wrong class, or a root
     * that is not a FrameLayout, throws ClassCastException instead of the missing-view error.
     */
    public static ActivityNovelasBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        missing: {
            id = R.id.imageHero;
            ImageView imageHero = (ImageView) view.findViewById(id);
            if (imageHero == null) break missing;
            id = R.id.videoPreviewHero;
            // The hero's video surface must be a TextureView in the layout; a SurfaceView under
            // this id would fail the cast.
            TextureView videoPreviewHero = (TextureView) view.findViewById(id);
            if (videoPreviewHero == null) break missing;
            // Only the include's root is checked here. Its inner views are left to
            // IncludedControlsBinding.bind.
            id = R.id.topNav;
            View topNavView = view.findViewById(id);
            if (topNavView == null) break missing;
            IncludedControlsBinding topNav = IncludedControlsBinding.bind(topNavView);
            id = R.id.heroGenre;
            TextView heroGenre = (TextView) view.findViewById(id);
            if (heroGenre == null) break missing;
            id = R.id.heroTitle;
            TextView heroTitle = (TextView) view.findViewById(id);
            if (heroTitle == null) break missing;
            id = R.id.heroMeta;
            TextView heroMeta = (TextView) view.findViewById(id);
            if (heroMeta == null) break missing;
            id = R.id.heroDescription;
            TextView heroDescription = (TextView) view.findViewById(id);
            if (heroDescription == null) break missing;
            id = R.id.imageHeroPoster;
            ImageView imageHeroPoster = (ImageView) view.findViewById(id);
            if (imageHeroPoster == null) break missing;
            // The shelves field is bound from the shelfEntry id, so a missing list is reported as
            // shelfEntry.
            id = R.id.shelfEntry;
            RecyclerView shelves = (RecyclerView) view.findViewById(id);
            if (shelves == null) break missing;
            id = R.id.emptyState;
            TextView emptyState = (TextView) view.findViewById(id);
            if (emptyState == null) break missing;
            id = R.id.loading;
            ProgressBar loading = (ProgressBar) view.findViewById(id);
            if (loading == null) break missing;
            // The root is cast only after every child is found, so a missing child is reported
            // before a wrong root class.
            return new ActivityNovelasBinding((FrameLayout) view, imageHero, videoPreviewHero, topNav, heroGenre, heroTitle, heroMeta, heroDescription, imageHeroPoster, shelves, emptyState, loading);
        }
        // id still holds the lookup that broke out of the block, so the message names that
        // resource.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
