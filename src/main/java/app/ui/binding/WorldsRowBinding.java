/*
 * Gives typed access to item_worlds_row: a LinearLayout root with a single RecyclerView. inflate
 * creates the tree detached, adds it to parent on request, and passes it to bind, which resolves
 * the one child or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds item_worlds_row: the strip of kids worlds.
 */
public final class WorldsRowBinding {
    private final LinearLayout root;
    public final RecyclerView recyclerWorlds;

    private WorldsRowBinding(LinearLayout root, RecyclerView recyclerWorlds) {
        this.root = root;
        this.recyclerWorlds = recyclerWorlds;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static WorldsRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WorldsRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_worlds_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static WorldsRowBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.recycler_worlds;
        // A view with this id that is not a RecyclerView throws ClassCastException here, before
        // the null check.
        RecyclerView recyclerWorlds = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerWorlds == null) {
            throwMissingId(rootView, id);
        }
        // The root is cast only after the child lookup succeeds. A non-LinearLayout root throws
        // ClassCastException.
        return new WorldsRowBinding((LinearLayout) rootView, recyclerWorlds);
    }

    private static void throwMissingId(View rootView, int id) {
        // Always throws, so the null check above never lets a null recyclerWorlds reach the
        // constructor.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
