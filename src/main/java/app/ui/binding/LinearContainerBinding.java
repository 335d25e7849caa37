/*
 * Binds the linear-container layout, a FrameLayout root holding one LinearLayout found by ID.
 * inflate builds the root detached, optionally adds it to parent, and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class LinearContainerBinding {
    private final FrameLayout root;
    public final LinearLayout contentLayout;

    private LinearContainerBinding(FrameLayout root, LinearLayout contentLayout) {
        this.root = root;
        this.contentLayout = contentLayout;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static LinearContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResIds.linearContainer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LinearContainerBinding bind(View rootView) {
        int contentId = IdResIds.linearContainerContentLayout;
        LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, contentId);
        // A missing child stops binding here with a NullPointerException naming the resource ID,
        // so contentLayout is never null in a returned binding.
        if (contentLayout == null) {
            String resourceName = rootView.getResources().getResourceName(contentId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root cast and the child cast each throw ClassCastException if the layout's views
        // have other types.
        return new LinearContainerBinding((FrameLayout) rootView, contentLayout);
    }
}
