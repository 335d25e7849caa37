/*
 * Inflates or wraps the recharge_code_dialog layout and holds typed references to the code input,
 * the redeem and cancel buttons, the status text and the progress bar. Every path ends in bind,
 * which first casts the root to LinearLayout. It then fetches each child with RequiredViews.find
 * in the order of the constructor arguments, so the first missing id is the one named in the
 * thrown NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Holds typed references to the code field, buttons, status and progress of the recharge_code_dialog
 * layout. The root must be a LinearLayout.
 */
public final class RechargeCodeDialogBinding {
    private final LinearLayout root;
    public final EditText etCode;
    /**
     * The redeem and cancel controls are typed as TextView, so the layout must declare them as
     * TextView or a subclass, or the cast in bind fails.
     */
    public final TextView btnRedeem;
    public final TextView btnCancel;
    public final TextView tvStatus;
    public final ProgressBar progressRecharge;

    private RechargeCodeDialogBinding(LinearLayout root, EditText etCode, TextView btnRedeem, TextView btnCancel, TextView tvStatus, ProgressBar progressRecharge) {
        this.root = root;
        this.etCode = etCode;
        this.btnRedeem = btnRedeem;
        this.btnCancel = btnCancel;
        this.tvStatus = tvStatus;
        this.progressRecharge = progressRecharge;
    }

    public static RechargeCodeDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RechargeCodeDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.recharge_code_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static RechargeCodeDialogBinding bind(View view) {
        return new RechargeCodeDialogBinding((LinearLayout) view,
                (EditText) RequiredViews.find(view, R.id.etCode),
                (TextView) RequiredViews.find(view, R.id.btnRedeem),
                (TextView) RequiredViews.find(view, R.id.btnCancel),
                (TextView) RequiredViews.find(view, R.id.tvStatus),
                (ProgressBar) RequiredViews.find(view, R.id.progressRecharge));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
