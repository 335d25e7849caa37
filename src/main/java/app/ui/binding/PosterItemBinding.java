/*
 * Gives typed, non-null access to a poster item's image and name. inflate builds the layout and
 * passes its root to bind, which finds both children with ViewBindings.findChildViewById. A
 * missing child is reported through throwMissingId as a NullPointerException naming its id.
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
 * Binds item_kids_poster: a kids poster and its name.
 */
public final class PosterItemBinding {
    private final LinearLayout root;
    public final ImageView imagePoster;
    public final TextView textName;

    private PosterItemBinding(LinearLayout root, ImageView imagePoster, TextView textName) {
        this.root = root;
        this.imagePoster = imagePoster;
        this.textName = textName;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static PosterItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout params to the inflater. Attaching happens through addView and
     * needs a non-null parent when attachToParent is true.
     */
    public static PosterItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_kids_poster, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static PosterItemBinding bind(View rootView) {
        // A null root fails here with the message rootView, before any lookup.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.image_kids_poster;
        ImageView imagePoster = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imagePoster == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_kids_name;
        TextView textName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textName == null) {
            throwMissingId(rootView, id);
        }
        // The root is cast only after both children were found, so a missing child is reported
        // before a root that is not a LinearLayout fails with ClassCastException.
        return new PosterItemBinding((LinearLayout) rootView, imagePoster, textName);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
