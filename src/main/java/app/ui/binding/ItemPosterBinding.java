/*
 * Gives one poster card typed access to its artwork image, title-logo image, badge text and title
 * text. inflate builds the tree from item_poster and passes it to bind, which resolves the four
 * children by id in that order and wraps them with the LinearLayout root. Lookups reach views
 * nested anywhere below the root, so children inside the poster box are found too; a missing one
 * aborts binding with an exception naming it.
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
 * Binds item_poster: a poster card; its first child is the poster box (artwork, title logo, badge), then the title.
 */
public final class ItemPosterBinding {
    private final LinearLayout root;
    public final ImageView imagePoster;
    public final ImageView imagePosterTitleLogo;
    /**
     * badge is bound from poster_badge and title from poster_title; the two image fields keep
     * their id names.
     */
    public final TextView badge;
    public final TextView title;

    private ItemPosterBinding(LinearLayout root, ImageView imagePoster, ImageView imagePosterTitleLogo, TextView badge, TextView title) {
        this.root = root;
        this.imagePoster = imagePoster;
        this.imagePosterTitleLogo = imagePosterTitleLogo;
        this.badge = badge;
        this.title = title;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ItemPosterBinding inflate(LayoutInflater inflater) {
        // A null parent means the root gets no layout params from a container and is not attached.
        return inflate(inflater, null, false);
    }

    public static ItemPosterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the card root rather than the parent;
        // attaching follows only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.item_poster, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static ItemPosterBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Reused by every lookup so a failure reports the id being looked up at that moment.
        int id;
        id = R.id.image_poster;
        ImageView imagePoster = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imagePoster == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.image_poster_title_logo;
        ImageView imagePosterTitleLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imagePosterTitleLogo == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.poster_badge;
        // Searched below rootView; a view with this id that is not a TextView fails the cast with
        // ClassCastException.
        TextView badge = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (badge == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.poster_title;
        TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            throwMissingId(rootView, id);
        }
        // Reached only when all four lookups found a view; the root cast to LinearLayout comes
        // last.
        return new ItemPosterBinding((LinearLayout) rootView, imagePoster, imagePosterTitleLogo, badge, title);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        // The message carries the resource name of the missing id; an id unknown to the resources
        // throws Resources.NotFoundException instead.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
