/*
 * Gives one shelf typed access to its title text and poster RecyclerView. inflate builds the tree
 * from item_novela_shelf and passes it to bind, which finds the title first, then the recycler,
 * and wraps both with the LinearLayout root; the first missing child aborts binding with an
 * exception naming it.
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
 * Binds item_novela_shelf: a shelf heading and its poster row.
 */
public final class ItemNovelaShelfBinding {
    /**
     * bind casts the root to LinearLayout only after both lookups succeed.
     */
    private final LinearLayout root;
    public final TextView shelfTitle;
    /**
     * Bound from posters_recycler; no adapter or layout manager is set here.
     */
    public final RecyclerView postersRecycler;

    private ItemNovelaShelfBinding(LinearLayout root, TextView shelfTitle, RecyclerView postersRecycler) {
        this.root = root;
        this.shelfTitle = shelfTitle;
        this.postersRecycler = postersRecycler;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ItemNovelaShelfBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemNovelaShelfBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the layout root is returned; attaching to parent happens
        // below only on request.
        View root = inflater.inflate(R.layout.item_novela_shelf, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static ItemNovelaShelfBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.novela_shelf_title;
        // Searched among the children of rootView; a view with this id but another class fails
        // with ClassCastException.
        TextView shelfTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (shelfTitle == null) {
            // Always throws, so the recycler lookup never runs when the title is absent.
            throwMissingId(rootView, id);
        }
        id = R.id.posters_recycler;
        RecyclerView postersRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (postersRecycler == null) {
            throwMissingId(rootView, id);
        }
        return new ItemNovelaShelfBinding((LinearLayout) rootView, shelfTitle, postersRecycler);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        // Names the missing id in the message; an id unknown to the resources throws
        // Resources.NotFoundException instead.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
