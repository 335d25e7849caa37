/*
 * Gives typed, non-null access to the views of the pairing PIN dialog: ten digit keys, a backspace
 * key, a connect button, a display, a status line and a progress bar. Either inflate overload
 * builds the view tree and hands its root to bind. bind can also wrap a root that already exists,
 * resolving every view through RequiredViews.find and passing them all to the private constructor.
 * A missing view fails with a NullPointerException naming its id, so an instance exists only once
 * every view was found.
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
 * Holds typed references to the keypad, display, status and progress of the pairing_dialog layout
 * (the 6-digit PIN dialog). The root must be a LinearLayout.
 */
public final class PairingDialogBinding {
    /**
     * Stored already cast by bind and exposed only through getRoot.
     */
    private final LinearLayout root;
    public final TextView key0;
    public final TextView key1;
    public final TextView key2;
    public final TextView key3;
    public final TextView key4;
    public final TextView key5;
    public final TextView key6;
    public final TextView key7;
    public final TextView key8;
    public final TextView key9;
    public final TextView keyBackspace;
    public final TextView btnConnect;
    public final TextView tvDisplay;
    public final TextView tvStatus;
    public final ProgressBar progressPairing;

    /**
     * Only bind calls this, so each argument has already been checked non-null and cast.
     */
    private PairingDialogBinding(LinearLayout root, TextView key0, TextView key1, TextView key2, TextView key3, TextView key4, TextView key5, TextView key6, TextView key7, TextView key8, TextView key9, TextView keyBackspace, TextView btnConnect, TextView tvDisplay, TextView tvStatus, ProgressBar progressPairing) {
        this.root = root;
        this.key0 = key0;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        this.key6 = key6;
        this.key7 = key7;
        this.key8 = key8;
        this.key9 = key9;
        this.keyBackspace = keyBackspace;
        this.btnConnect = btnConnect;
        this.tvDisplay = tvDisplay;
        this.tvStatus = tvStatus;
        this.progressPairing = progressPairing;
    }

    /**
     * No parent is given, so the root stays detached without container layout params.
     */
    public static PairingDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater gets parent only to build layout params for the root, because its own attach
     * flag is always false here.
     */
    public static PairingDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attachment is done only by addView below, so parent must be non-null when attachToParent
        // is true.
        View view = inflater.inflate(R.layout.pairing_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static PairingDialogBinding bind(View view) {
        // Java evaluates arguments left to right, so the root cast runs first: a root that is not
        // a LinearLayout fails with ClassCastException before any lookup. After that the lookups
        // run in argument order, and the first missing id is the one named in the error. Each cast
        // also throws ClassCastException if the view found for that id has another type.
        return new PairingDialogBinding((LinearLayout) view,
                (TextView) RequiredViews.find(view, R.id.key0),
                (TextView) RequiredViews.find(view, R.id.key1),
                (TextView) RequiredViews.find(view, R.id.key2),
                (TextView) RequiredViews.find(view, R.id.key3),
                (TextView) RequiredViews.find(view, R.id.key4),
                (TextView) RequiredViews.find(view, R.id.key5),
                (TextView) RequiredViews.find(view, R.id.key6),
                (TextView) RequiredViews.find(view, R.id.key7),
                (TextView) RequiredViews.find(view, R.id.key8),
                (TextView) RequiredViews.find(view, R.id.key9),
                (TextView) RequiredViews.find(view, R.id.keyBackspace),
                (TextView) RequiredViews.find(view, R.id.btnConnect),
                (TextView) RequiredViews.find(view, R.id.tvDisplay),
                (TextView) RequiredViews.find(view, R.id.tvStatus),
                (ProgressBar) RequiredViews.find(view, R.id.progressPairing));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
