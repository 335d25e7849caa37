/*
 * Gives the origins strip typed access to its single RecyclerView. inflate builds the tree from
 * item_novela_origins and passes it to bind, which finds the recycler by id and wraps it with the
 * LinearLayout root; a missing recycler aborts binding with an exception naming its id.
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
 * Binds item_novela_origins: the strip of novela origins.
 */
public final class ItemNovelaOriginsBinding {
    private final LinearLayout root;
    /**
     * Only the view is held; this class sets neither adapter nor layout manager, so callers attach
     * those before the list can show items.
     */
    public final RecyclerView originsRecycler;

    private ItemNovelaOriginsBinding(LinearLayout root, RecyclerView originsRecycler) {
        this.root = root;
        this.originsRecycler = originsRecycler;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ItemNovelaOriginsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemNovelaOriginsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attaching is done below when attachToParent
        // is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.item_novela_origins, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static ItemNovelaOriginsBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.origins_recycler;
        // The only lookup; the cast fails with ClassCastException if the view with this id is not
        // a RecyclerView.
        RecyclerView originsRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (originsRecycler == null) {
            throwMissingId(rootView, id);
        }
        // The root is cast after the lookup, so it must be a LinearLayout.
        return new ItemNovelaOriginsBinding((LinearLayout) rootView, originsRecycler);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
