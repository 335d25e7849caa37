/*
 * Binds the progress-list layout, a FrameLayout root holding a ProgressBar, a RecyclerView and
 * four TextViews for caption, subtitle, title and footer. inflate produces the root without
 * letting the inflater attach it, adds it to parent on request, and delegates to bind. bind
 * resolves the six children by ID and stops at the first one missing, so a returned binding has
 * every child field non-null.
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

public final class ProgressListBinding {
    private final FrameLayout root;
    public final TextView captionText;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView subtitleText;
    public final TextView titleText;
    /**
     * footerText is declared last and passed last to the constructor, but captionText, fetched
     * last in bind, goes first among the children.
     */
    public final TextView footerText;

    private ProgressListBinding(FrameLayout root, TextView captionText, ProgressBar progressBar,
                                RecyclerView recyclerView, TextView subtitleText, TextView titleText,
                                TextView footerText) {
        this.root = root;
        this.captionText = captionText;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.footerText = footerText;
    }

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Same as the three-argument form with a null parent and no attach, so the root is returned
     * free-standing.
     */
    public static ProgressListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ProgressListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false is passed even when attachToParent is true, so the inflater returns this layout's
        // root rather than the parent; attaching is done separately below.
        View root = inflater.inflate(LayoutResIds.progressList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is progress, recycler, title, subtitle, footer, caption; a missing ID stops the
     * sequence there, so later IDs are not checked.
     */
    public static ProgressListBinding bind(View rootView) {
        int progressId = IdResIds.progressListProgressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, progressId);
        if (progressBar == null) {
            throwMissingId(rootView, progressId);
        }
        int recyclerId = IdResIds.progressListRecyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, recyclerId);
        if (recyclerView == null) {
            throwMissingId(rootView, recyclerId);
        }
        int titleId = IdResIds.progressListTitleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, titleId);
        if (titleText == null) {
            throwMissingId(rootView, titleId);
        }
        int subtitleId = IdResIds.progressListSubtitleText;
        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, subtitleId);
        if (subtitleText == null) {
            throwMissingId(rootView, subtitleId);
        }
        int footerId = IdResIds.progressListFooterText;
        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, footerId);
        if (footerText == null) {
            throwMissingId(rootView, footerId);
        }
        int captionId = IdResIds.progressListCaptionText;
        TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, captionId);
        if (captionText == null) {
            throwMissingId(rootView, captionId);
        }
        return new ProgressListBinding((FrameLayout) rootView, captionText, progressBar, recyclerView, subtitleText, titleText, footerText);
    }

    /**
     * Always throws: a NullPointerException carrying the full resource name of the absent ID, or
     * Resources.NotFoundException if that ID has no name.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
