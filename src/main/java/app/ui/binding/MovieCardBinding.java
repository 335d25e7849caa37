/*
 * Gives a movie card typed access to its content layout, poster and title-logo images, title and
 * category texts and progress bar. inflate builds the tree from movie_card and passes it to bind,
 * which looks up the six children inside a labeled block: each miss breaks out of the block, and
 * only a run with no miss reaches the return inside it. Code after the block therefore runs only
 * on failure and turns the last id tried into the error message.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the movie_card layout: a wide poster card with a title logo,
 * a category label and a continue-watching progress bar.
 */
public final class MovieCardBinding {
    /**
     * bind casts to FrameLayout only on the success path, so a root of another class fails with
     * ClassCastException after all six lookups succeed.
     */
    private final FrameLayout root;
    public final LinearLayout contentLayout;
    public final ImageView imagePoster;
    public final ImageView imagePosterTitleLogo;
    public final TextView title;
    public final TextView textCardCategoryLabel;
    /**
     * bind only finds this view and leaves its progress value as inflated.
     */
    public final ProgressBar progress;

    private MovieCardBinding(FrameLayout root, LinearLayout contentLayout, ImageView imagePoster, ImageView imagePosterTitleLogo, TextView title, TextView textCardCategoryLabel, ProgressBar progress) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.imagePoster = imagePoster;
        this.imagePosterTitleLogo = imagePosterTitleLogo;
        this.title = title;
        this.textCardCategoryLabel = textCardCategoryLabel;
        this.progress = progress;
    }

    public static MovieCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MovieCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the card root is returned; it is added to parent below only
        // when attachToParent is true, which then needs a non-null parent.
        View view = inflater.inflate(R.layout.movie_card, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * No explicit null check: a null view fails at the first findViewById call with a plain
     * NullPointerException, not the missing-view message.
     */
    public static MovieCardBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        missing: {
            id = R.id.contentLayout;
            // View.findViewById matches the view itself as well as its descendants, so a root
            // carrying this id would also be found.
            LinearLayout contentLayout = (LinearLayout) view.findViewById(id);
            // Leaves the block with id still holding the failed id, which the code after the block
            // reads.
            if (contentLayout == null) break missing;
            id = R.id.imagePoster;
            ImageView imagePoster = (ImageView) view.findViewById(id);
            if (imagePoster == null) break missing;
            id = R.id.imagePosterTitleLogo;
            ImageView imagePosterTitleLogo = (ImageView) view.findViewById(id);
            if (imagePosterTitleLogo == null) break missing;
            id = R.id.title;
            TextView title = (TextView) view.findViewById(id);
            if (title == null) break missing;
            id = R.id.textCardCategoryLabel;
            TextView textCardCategoryLabel = (TextView) view.findViewById(id);
            if (textCardCategoryLabel == null) break missing;
            id = R.id.progress;
            ProgressBar progress = (ProgressBar) view.findViewById(id);
            if (progress == null) break missing;
            // The only normal exit, reached when all six lookups returned a view.
            return new MovieCardBinding((FrameLayout) view, contentLayout, imagePoster, imagePosterTitleLogo, title, textCardCategoryLabel, progress);
        }
        // Runs only after a break; for example, if title is absent, the block exits after the
        // fourth lookup with id equal to R.id.title, and the message names that id.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Returns the view given to bind, so after inflate with attachToParent true this is the card
     * itself, not its parent.
     */
    public FrameLayout getRoot() {
        return root;
    }
}
