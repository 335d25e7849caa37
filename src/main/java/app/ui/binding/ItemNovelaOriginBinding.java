/*
 * Gives one origin tile typed access to its three text views, for emoji, label and count. inflate
 * builds the tree from item_novela_origin and hands it to bind, which resolves the children by id
 * in that order and returns an immutable holder; a missing child aborts binding with an exception,
 * so every field of a returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds item_novela_origin: an origin tile: emoji, label and count.
 */
public final class ItemNovelaOriginBinding {
    /**
     * bind casts the root to LinearLayout after all three lookups, so a root of another class
     * fails with ClassCastException.
     */
    private final LinearLayout root;
    /**
     * Field names drop the novela_ prefix of their ids: emojiText comes from novela_emoji_text,
     * labelText from novela_label_text, countText from novela_count_text.
     */
    public final TextView emojiText;
    public final TextView labelText;
    public final TextView countText;

    private ItemNovelaOriginBinding(LinearLayout root, TextView emojiText, TextView labelText, TextView countText) {
        this.root = root;
        this.emojiText = emojiText;
        this.labelText = labelText;
        this.countText = countText;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ItemNovelaOriginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemNovelaOriginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the layout root is returned; it is added to parent below
        // only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_novela_origin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static ItemNovelaOriginBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.novela_emoji_text;
        // Searched among the children of rootView; a non-TextView with this id fails the cast with
        // ClassCastException.
        TextView emojiText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (emojiText == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.novela_label_text;
        TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (labelText == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.novela_count_text;
        TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (countText == null) {
            throwMissingId(rootView, id);
        }
        return new ItemNovelaOriginBinding((LinearLayout) rootView, emojiText, labelText, countText);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        // Names the missing view by its resource name; an id unknown to the resources throws
        // Resources.NotFoundException instead.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
