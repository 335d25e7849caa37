/*
 * Binds the dual list layout: a FrameLayout root holding two RecyclerViews, a progress bar and
 * three TextView labels. The inflate overloads load the layout and pass it to bind. bind looks up
 * six ids in order and builds the binding only when every one is found. The fields are public and
 * final, so callers use the views directly and reach the root through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class DualListBinding {
    private final FrameLayout root;
    public final RecyclerView listTop;
    public final RecyclerView listBottom;
    public final ProgressBar progressBar;
    public final TextView label1;
    public final TextView label2;
    public final TextView label3;

    /**
     * listTop and listBottom share a type, and so do the three labels, so swapped arguments would
     * compile. The order must match the call in bind.
     */
    private DualListBinding(FrameLayout root, RecyclerView listTop, RecyclerView listBottom,
            ProgressBar progressBar, TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        this.root = root;
        this.listTop = listTop;
        this.listBottom = listBottom;
        this.progressBar = progressBar;
        this.label1 = firstLabel;
        this.label2 = secondLabel;
        this.label3 = thirdLabel;
    }

    public static DualListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater for layout parameters, but attaching is done separately
     * with addView. attachToParent true requires a non-null parent.
     */
    public static DualListBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutResIds.dual_list, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static DualListBinding bind(View view) {
        // If list_top is absent, the first check fails at once and id is still list_top, so the
        // exception names it. The later ids are never looked up.
        int id = IdResIds.list_top;
        RecyclerView listTop = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (listTop != null) {
            id = IdResIds.list_bottom;
            RecyclerView listBottom = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (listBottom != null) {
                id = IdResIds.list_progress_bar;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                if (progressBar != null) {
                    id = IdResIds.list_first_label;
                    TextView firstLabel = (TextView) ViewBindings.findChildViewById(view, id);
                    if (firstLabel != null) {
                        id = IdResIds.list_second_label;
                        TextView secondLabel = (TextView) ViewBindings.findChildViewById(view, id);
                        if (secondLabel != null) {
                            id = IdResIds.list_third_label;
                            TextView thirdLabel = (TextView) ViewBindings.findChildViewById(view, id);
                            if (thirdLabel != null) {
                                // Casting the root happens last. A root that is not a FrameLayout
                                // passes every child check and then throws ClassCastException.
                                return new DualListBinding((FrameLayout) view, listTop, listBottom, progressBar, firstLabel, secondLabel, thirdLabel);
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
