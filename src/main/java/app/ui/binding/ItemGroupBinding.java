/*
 * Gives one group row typed access to its icon, title, count text and chevron image. inflate
 * builds the tree from item_group and passes it to bind, which resolves the four children by id in
 * a fixed order and returns an immutable holder. A missing child aborts binding with an exception
 * naming it, so a returned binding never holds a null view.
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
 * Binds item_group: one group row: icon, title, count and chevron.
 */
public final class ItemGroupBinding {
    /**
     * Exposed through getRoot; bind casts the passed view to LinearLayout last, so a root of
     * another class fails with ClassCastException only after all four lookups succeed.
     */
    private final LinearLayout root;
    public final ImageView groupIcon;
    public final TextView textGroupTitle;
    public final TextView textGroupCount;
    public final ImageView imageChevron;

    private ItemGroupBinding(LinearLayout root, ImageView groupIcon, TextView textGroupTitle, TextView textGroupCount, ImageView imageChevron) {
        this.root = root;
        this.groupIcon = groupIcon;
        this.textGroupTitle = textGroupTitle;
        this.textGroupCount = textGroupCount;
        this.imageChevron = imageChevron;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ItemGroupBinding inflate(LayoutInflater inflater) {
        // A null parent means the root gets no layout params from a container and is not attached.
        return inflate(inflater, null, false);
    }

    public static ItemGroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the layout root, not the parent;
        // attaching happens next, only when asked.
        View root = inflater.inflate(R.layout.item_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static ItemGroupBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Shared by all lookups so the error reports whichever id was being looked up when a
        // lookup came back null.
        int id;
        id = R.id.group_icon;
        // Searched among the children of rootView; a view with this id but another class fails the
        // cast with ClassCastException.
        ImageView groupIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (groupIcon == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_group_title;
        TextView textGroupTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textGroupTitle == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_group_count;
        TextView textGroupCount = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textGroupCount == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.image_chevron;
        ImageView imageChevron = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageChevron == null) {
            throwMissingId(rootView, id);
        }
        // Only reached when all four children were found.
        return new ItemGroupBinding((LinearLayout) rootView, groupIcon, textGroupTitle, textGroupCount, imageChevron);
    }

    private static void throwMissingId(View rootView, int id) {
        // The message carries the resource name of the missing id; an id unknown to the resources
        // throws Resources.NotFoundException instead.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
