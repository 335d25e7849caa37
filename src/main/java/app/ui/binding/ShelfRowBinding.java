/*
 * Gives typed, non-null access to a shelf row's title and its poster RecyclerView. inflate builds
 * the row and passes its root to bind, which finds both children through
 * ViewBindings.findChildViewById. Through throwMissingId it fails with a NullPointerException
 * naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds item_shelf_row: a shelf heading and its poster row.
 */
public final class ShelfRowBinding {
    private final LinearLayout root;
    public final TextView textTitle;
    /**
     * Only found here; the adapter and layout manager for the posters are left to the caller.
     */
    public final RecyclerView recyclerPosters;

    private ShelfRowBinding(LinearLayout root, TextView textTitle, RecyclerView recyclerPosters) {
        this.root = root;
        this.textTitle = textTitle;
        this.recyclerPosters = recyclerPosters;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ShelfRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout params to the inflater. Attaching is done by addView and needs a
     * non-null parent when attachToParent is true.
     */
    public static ShelfRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_shelf_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static ShelfRowBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.text_shelf_title;
        TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textTitle == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.recycler_posters;
        RecyclerView recyclerPosters = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerPosters == null) {
            throwMissingId(rootView, id);
        }
        return new ShelfRowBinding((LinearLayout) rootView, textTitle, recyclerPosters);
    }

    /**
     * Always throws. getResourceName turns the numeric id into its full resource name, so the
     * error names the view rather than a number.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
