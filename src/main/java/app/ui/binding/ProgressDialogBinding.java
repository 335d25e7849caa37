/*
 * Gives typed, non-null access to a progress bar and its percent label. inflate builds the layout,
 * and bind finds both views and returns a binding only when each exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the progress_dialog layout: a bar and its percentage.
 */
public final class ProgressDialogBinding {
    private final LinearLayout root;
    public final ProgressBar progressBar;
    public final TextView percentText;

    private ProgressDialogBinding(LinearLayout root, ProgressBar progressBar, TextView percentText) {
        this.root = root;
        this.progressBar = progressBar;
        this.percentText = percentText;
    }

    public static ProgressDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ProgressDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.progress_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ProgressDialogBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        // A null lookup breaks out of the labeled block with id still holding the failed id, so
        // the code after the block builds the error for exactly that view. The return inside the
        // block is reached only when both views were found.
        missing: {
            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) view.findViewById(id);
            if (progressBar == null) break missing;
            id = R.id.percentText;
            TextView percentText = (TextView) view.findViewById(id);
            if (percentText == null) break missing;
            return new ProgressDialogBinding((LinearLayout) view, progressBar, percentText);
        }
        // Reached only through break; getResourceName turns the numeric id into its full resource
        // name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
