/*
 * Binds a dialog layout: three TextViews, one ImageView and two Buttons below a LinearLayout root.
 * The inflate overloads create the tree and pass it to bind. bind rejects a null root and fetches
 * the six children in a fixed order through ViewBindings.findChildViewById. It stops with a
 * NullPointerException naming the first missing id; otherwise the constructor stores the
 * references. The binding holds no listeners or state beyond these views, so callers wire the
 * buttons and fill the texts themselves.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds dialog_pairing: status line, the QR image, the pairing code, the countdown and the two buttons.
 */
public final class DialogPairingBinding {
    private final LinearLayout root;
    public final TextView statusText;
    public final ImageView qrImage;
    public final TextView codeText;
    public final TextView expiresText;
    /**
     * Typed as Button rather than TextView, so bind's cast fails with ClassCastException if the
     * layout puts a plain TextView under this id.
     */
    public final Button pairButton;
    public final Button cancelButton;

    /**
     * Private: bind is the only caller, after all six lookups succeeded.
     */
    private DialogPairingBinding(LinearLayout root, TextView statusText, ImageView qrImage, TextView codeText, TextView expiresText, Button pairButton, Button cancelButton) {
        this.root = root;
        this.statusText = statusText;
        this.qrImage = qrImage;
        this.codeText = codeText;
        this.expiresText = expiresText;
        this.pairButton = pairButton;
        this.cancelButton = cancelButton;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static DialogPairingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is false in the inflate call. addView attaches when asked and needs a non-null
     * parent.
     */
    public static DialogPairingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_pairing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static DialogPairingBinding bind(View rootView) {
        // Guards against a null root, with the parameter name as the message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        // The ids carry a pair_ prefix that the field names drop; for example, statusText comes
        // from pair_status_text. Errors report the id name, not the field.
        id = R.id.pair_status_text;
        TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (statusText == null) {
            throwMissingId(rootView, id);
        }
        // Each step runs only if the previous one found its view, because throwMissingId always
        // throws.
        id = R.id.pair_qr_image;
        ImageView qrImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (qrImage == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pair_code_text;
        TextView codeText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (codeText == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pair_expires_text;
        TextView expiresText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (expiresText == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pair_button;
        Button pairButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (pairButton == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pair_cancel_button;
        Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (cancelButton == null) {
            throwMissingId(rootView, id);
        }
        // All six children are non-null here; the remaining risk is the root cast to LinearLayout.
        return new DialogPairingBinding((LinearLayout) rootView, statusText, qrImage, codeText, expiresText, pairButton, cancelButton);
    }

    /**
     * Builds the message from the id's resource name and throws; it has no normal return path.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
