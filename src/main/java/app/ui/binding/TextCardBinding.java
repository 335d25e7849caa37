/*
 * Holds typed references to the text_card layout: a LinearLayout root, an ImageView and a
 * TextView. inflate builds the tree detached and passes it to bind, which resolves both views or
 * throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the text_card layout: a poster with its title below.
 */
public final class TextCardBinding {
    private final LinearLayout root;
    public final ImageView imagePoster;
    public final TextView title;

    private TextCardBinding(LinearLayout root, ImageView imagePoster, TextView title) {
        this.root = root;
        this.imagePoster = imagePoster;
        this.title = title;
    }

    public static TextCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TextCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.text_card, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static TextCardBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        // Each failed lookup breaks out of this block with id still set to the id it searched for.
        // The code after the block therefore runs only on failure, and it names that view.
        missing: {
            id = R.id.imagePoster;
            // Plain findViewById also matches the root itself. A null view throws
            // NullPointerException on this call, since there is no explicit null check as in the
            // other bindings.
            ImageView imagePoster = (ImageView) view.findViewById(id);
            if (imagePoster == null) break missing;
            id = R.id.title;
            TextView title = (TextView) view.findViewById(id);
            if (title == null) break missing;
            return new TextCardBinding((LinearLayout) view, imagePoster, title);
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
