/*
 * Holds typed references to the item_subgenre row: a LinearLayout root with a title TextView and a
 * badge view. inflate builds the view tree and hands it to bind. bind looks up both children and
 * throws a NullPointerException naming the first id it cannot find.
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
 * Binds item_subgenre: one sidebar row, its title and the selection badge.
 */
public final class SubgenreBinding {
    private final LinearLayout root;
    public final TextView title;
    public final View badge;

    private SubgenreBinding(LinearLayout root, TextView title, View badge) {
        this.root = root;
        this.title = title;
        this.badge = badge;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static SubgenreBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is always inflated detached, with parent used only for layout params. Attaching
     * happens afterwards through addView, so attachToParent true with a null parent throws.
     */
    public static SubgenreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_subgenre, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static SubgenreBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.subgenre_title;
        // findChildViewById searches the root's children, so a root that itself carries this id
        // does not count. A child of another type throws ClassCastException here.
        TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.subgenre_badge;
        View badge = ViewBindings.findChildViewById(rootView, id);
        if (badge == null) {
            throwMissingId(rootView, id);
        }
        return new SubgenreBinding((LinearLayout) rootView, title, badge);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
