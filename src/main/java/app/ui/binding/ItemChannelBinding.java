/*
 * Gives one channel row typed access to its logo image, name text and favourite image. inflate
 * builds the tree from item_channel and passes it to bind, which resolves the three children by id
 * in order and returns an immutable holder; any missing child aborts binding with an exception, so
 * every field of a returned binding is non-null.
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
 * Binds item_channel: one channel row: logo, name and the favourite star.
 */
public final class ItemChannelBinding {
    /**
     * The root must be a LinearLayout; bind casts it only after the three child lookups succeed.
     */
    private final LinearLayout root;
    public final ImageView imageChannelLogo;
    public final TextView textChannelName;
    public final ImageView imageFavorite;

    private ItemChannelBinding(LinearLayout root, ImageView imageChannelLogo, TextView textChannelName, ImageView imageFavorite) {
        this.root = root;
        this.imageChannelLogo = imageChannelLogo;
        this.textChannelName = textChannelName;
        this.imageFavorite = imageFavorite;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ItemChannelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemChannelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; attaching happens below, and only when
        // attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.item_channel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static ItemChannelBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.image_channel_logo;
        // Found among the children of rootView; a view with this id but of another class fails the
        // cast with ClassCastException.
        ImageView imageChannelLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageChannelLogo == null) {
            // Never returns: throwMissingId always throws, so the next lookup never runs after a
            // miss.
            throwMissingId(rootView, id);
        }
        id = R.id.text_channel_name;
        TextView textChannelName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textChannelName == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.image_favorite;
        ImageView imageFavorite = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageFavorite == null) {
            throwMissingId(rootView, id);
        }
        return new ItemChannelBinding((LinearLayout) rootView, imageChannelLogo, textChannelName, imageFavorite);
    }

    private static void throwMissingId(View rootView, int id) {
        // Converts the id into its resource name for the message; an id unknown to the resources
        // throws Resources.NotFoundException instead.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
