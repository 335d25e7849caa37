/*
 * Inflates or wraps the activity_preload layout and exposes its background ImageView. bind casts
 * the root to FrameLayout and requires imagePreloadBackground through RequiredViews.find, so a
 * missing view throws a NullPointerException that names the id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obmeno.tv.R;

/**
 * Holds the background image of the activity_preload layout. The root must be a FrameLayout.
 */
public final class ActivityPreloadBinding {
    private final FrameLayout root;
    public final ImageView imagePreloadBackground;

    private ActivityPreloadBinding(FrameLayout root, ImageView imagePreloadBackground) {
        this.root = root;
        this.imagePreloadBackground = imagePreloadBackground;
    }

    public static ActivityPreloadBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPreloadBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Here parent only supplies layout params. The view is attached separately when
        // attachToParent is set, and that step throws if parent is null.
        View view = inflater.inflate(R.layout.activity_preload, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ActivityPreloadBinding bind(View view) {
        // A root that is not a FrameLayout fails here with a ClassCastException before the lookup
        // runs.
        return new ActivityPreloadBinding((FrameLayout) view,
                (ImageView) RequiredViews.find(view, R.id.imagePreloadBackground));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
