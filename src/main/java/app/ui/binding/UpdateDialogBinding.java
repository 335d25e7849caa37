/*
 * Gives typed access to the nine views of the update_dialog layout under a LinearLayout root.
 * inflate always inflates detached, optionally adds the result to parent, and then calls bind.
 * bind resolves each id in turn and casts it. The first absent id ends the call through
 * throwMissingId, so a returned binding never holds a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds update_dialog: title, version, changelog, the progress block (bar and detail line) and the action row (download/retry/allow button and cancel).
 */
public final class UpdateDialogBinding {
    private final LinearLayout root;
    public final TextView titleText;
    public final TextView versionText;
    public final TextView changelogText;
    /**
     * Typed only as View, so nothing beyond View methods is reachable through this field without a
     * cast.
     */
    public final View progressContainer;
    public final ProgressBar progressBar;
    public final TextView detailText;
    public final View actionContainer;
    public final Button actionButton;
    public final Button cancelButton;

    private UpdateDialogBinding(LinearLayout root, TextView titleText, TextView versionText, TextView changelogText, View progressContainer, ProgressBar progressBar, TextView detailText, View actionContainer, Button actionButton, Button cancelButton) {
        this.root = root;
        this.titleText = titleText;
        this.versionText = versionText;
        this.changelogText = changelogText;
        this.progressContainer = progressContainer;
        this.progressBar = progressBar;
        this.detailText = detailText;
        this.actionContainer = actionContainer;
        this.actionButton = actionButton;
        this.cancelButton = cancelButton;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static UpdateDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout params during inflation. When attachToParent is true it must be
     * non-null, or addView throws NullPointerException.
     */
    public static UpdateDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.update_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static UpdateDialogBinding bind(View rootView) {
        // Checked explicitly so a null root fails with the message rootView, not deeper inside a
        // lookup.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.update_title_text;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.update_version_text;
        TextView versionText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (versionText == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.update_changelog_text;
        TextView changelogText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (changelogText == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.update_progress_container;
        // The two container views are looked up as plain View, so any widget type with these ids
        // is accepted. The other seven are cast and throw ClassCastException if the layout gives
        // that id to another widget type.
        View progressContainer = ViewBindings.findChildViewById(rootView, id);
        if (progressContainer == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.update_progress_bar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.update_detail_text;
        TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (detailText == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.update_action_container;
        View actionContainer = ViewBindings.findChildViewById(rootView, id);
        if (actionContainer == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.update_action_button;
        Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (actionButton == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.update_cancel_button;
        Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (cancelButton == null) {
            throwMissingId(rootView, id);
        }
        // The root cast runs only after every child was found, so a root that is not a
        // LinearLayout fails here with ClassCastException.
        return new UpdateDialogBinding((LinearLayout) rootView, titleText, versionText, changelogText, progressContainer, progressBar, detailText, actionContainer, actionButton, cancelButton);
    }

    /**
     * Always throws. The callers' null checks rely on that, since nothing after a failed lookup is
     * guarded.
     */
    private static void throwMissingId(View rootView, int id) {
        // getResourceName returns the package:type/entry form, e.g. ending in
        // id/update_cancel_button. It throws Resources.NotFoundException instead if the id is
        // unknown to these resources.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
