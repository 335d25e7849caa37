/*
 * Gives the kids screen typed handles on its views. bind finds the top nav, which it wraps through
 * IncludedControlsBinding, then the content list, the empty text and the progress bar, in that
 * order. The first view it cannot find is reported by resource name in a NullPointerException.
 * inflate builds activity_kids and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the activity_kids layout: the top nav and the worlds and
 * shelves list.
 */
public final class ActivityKidsBinding {
    private final LinearLayout root;
    public final IncludedControlsBinding topNav;
    public final RecyclerView recycler;
    public final TextView empty;
    public final ProgressBar loading;

    /**
     * Only bind calls this, after every lookup succeeded, so no field is null.
     */
    private ActivityKidsBinding(LinearLayout root, IncludedControlsBinding topNav, RecyclerView recycler, TextView empty, ProgressBar loading) {
        this.root = root;
        this.topNav = topNav;
        this.recycler = recycler;
        this.empty = empty;
        this.loading = loading;
    }

    public static ActivityKidsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityKidsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaches only by addView, so attachToParent true needs a non-null parent.
        View view = inflater.inflate(R.layout.activity_kids, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The root must be a LinearLayout, or the cast in the return throws ClassCastException.
     */
    public static ActivityKidsBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        missing: {
            id = R.id.topNav;
            View topNavView = view.findViewById(id);
            if (topNavView == null) break missing;
            IncludedControlsBinding topNav = IncludedControlsBinding.bind(topNavView);
            // The recycler field is bound from kids_content, so a missing list is reported under
            // that id name, not as recycler.
            id = R.id.kids_content;
            RecyclerView recycler = (RecyclerView) view.findViewById(id);
            if (recycler == null) break missing;
            id = R.id.empty;
            TextView empty = (TextView) view.findViewById(id);
            if (empty == null) break missing;
            id = R.id.loading;
            ProgressBar loading = (ProgressBar) view.findViewById(id);
            if (loading == null) break missing;
            return new ActivityKidsBinding((LinearLayout) view, topNav, recycler, empty, loading);
        }
        // id still holds the lookup that failed, so the message names that resource.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
