/*
 * Gives typed access to the item_kids_world layout: a FrameLayout root holding one plain View and
 * three TextViews. inflate always inflates detached and may then add the view to parent before
 * calling bind. bind resolves the four ids in order and casts the three text ids. It either
 * returns a binding whose fields are all non-null or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds item_kids_world: a world tile: tinted background, emoji, label and count.
 */
public final class WorldItemBinding {
    private final FrameLayout root;
    public final View viewBackground;
    public final TextView textEmoji;
    public final TextView textLabel;
    public final TextView textCount;

    private WorldItemBinding(FrameLayout root, View viewBackground, TextView textEmoji, TextView textLabel, TextView textCount) {
        this.root = root;
        this.viewBackground = viewBackground;
        this.textEmoji = textEmoji;
        this.textLabel = textLabel;
        this.textCount = textCount;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static WorldItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent false the parent may be null. With it true, a null parent fails at
     * addView.
     */
    public static WorldItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_kids_world, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static WorldItemBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.view_world_background;
        // Only the root's descendants are searched, so this id on the FrameLayout itself would
        // still be reported missing.
        View viewBackground = ViewBindings.findChildViewById(rootView, id);
        if (viewBackground == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_world_emoji;
        TextView textEmoji = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textEmoji == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_world_label;
        TextView textLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textLabel == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_world_count;
        TextView textCount = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textCount == null) {
            throwMissingId(rootView, id);
        }
        // A root of any type other than FrameLayout passes the lookups and then fails here with
        // ClassCastException.
        return new WorldItemBinding((FrameLayout) rootView, viewBackground, textEmoji, textLabel, textCount);
    }

    private static void throwMissingId(View rootView, int id) {
        // The message carries the resource's full name, for example ending in id/text_world_count
        // when the fourth lookup fails.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
