/*
 * Binds the progress-detail layout: a FrameLayout root with a LinearLayout, a ProgressBar and two
 * TextViews found by ID. Either inflate overload inflates detached, adds the root to parent only
 * when asked, and then calls bind. bind checks the four children in turn and throws on the first
 * missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class ProgressDetailBinding {
    private final FrameLayout root;
    public final LinearLayout contentLayout;
    public final ProgressBar progressBar;
    public final TextView subtitleText;
    public final TextView titleText;

    private ProgressDetailBinding(FrameLayout root, LinearLayout contentLayout, ProgressBar progressBar,
                                  TextView subtitleText, TextView titleText) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * With no parent, the root's layout params from the layout resource are not resolved against a
     * container, and nothing is attached.
     */
    public static ProgressDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ProgressDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResIds.progressDetail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run content, progress, title, subtitle, while the constructor takes subtitleText
     * before titleText. The two TextView arguments share a type, so their order in the call below
     * has to be kept by hand.
     */
    public static ProgressDetailBinding bind(View rootView) {
        int contentId = IdResIds.progressDetailContentLayout;
        LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, contentId);
        if (contentLayout == null) {
            throwMissingId(rootView, contentId);
        }
        int progressId = IdResIds.progressDetailProgressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, progressId);
        if (progressBar == null) {
            throwMissingId(rootView, progressId);
        }
        int titleId = IdResIds.progressDetailTitleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, titleId);
        if (titleText == null) {
            throwMissingId(rootView, titleId);
        }
        int subtitleId = IdResIds.progressDetailSubtitleText;
        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, subtitleId);
        if (subtitleText == null) {
            throwMissingId(rootView, subtitleId);
        }
        // Reaching this line means all four children were found; the root cast throws
        // ClassCastException if the layout's top view is not a FrameLayout.
        return new ProgressDetailBinding((FrameLayout) rootView, contentLayout, progressBar, subtitleText, titleText);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
