/*
 * Gives typed access to the views of one inflated layout, so callers use fields instead of id
 * lookups. The inflate methods build the view tree from the layout resource, optionally add it to
 * a parent, and hand it to bind. bind finds every required child and calls the private constructor
 * only if all of them are present. An instance therefore exists only when all twelve child views
 * were found and the root is a LinearLayout, and getRoot returns that root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the activity_profile layout: the account dates, status,
 * user, account kind, service chips and the three action buttons.
 */
public final class ActivityProfileBinding {
    /**
     * Top of the inflated tree, kept private and reached through getRoot; it is the same object
     * bind received, cast to LinearLayout.
     */
    private final LinearLayout root;
    public final TextView tvUsername;
    public final TextView tvAccountKind;
    public final TextView tvStatus;
    public final TextView tvDaysLeft;
    public final TextView tvEndTime;
    public final TextView tvStartTime;
    public final TextView tvRegTime;
    public final TextView chipLive;
    public final TextView chipVod;
    public final TextView btnRecharge;
    public final TextView btnPair;
    public final TextView btnSupport;

    /**
     * Called only from bind after every lookup returned non-null, so none of the public fields is
     * null.
     */
    private ActivityProfileBinding(LinearLayout root, TextView tvUsername, TextView tvAccountKind, TextView tvStatus, TextView tvDaysLeft, TextView tvEndTime, TextView tvStartTime, TextView tvRegTime, TextView chipLive, TextView chipVod, TextView btnRecharge, TextView btnPair, TextView btnSupport) {
        this.root = root;
        this.tvUsername = tvUsername;
        this.tvAccountKind = tvAccountKind;
        this.tvStatus = tvStatus;
        this.tvDaysLeft = tvDaysLeft;
        this.tvEndTime = tvEndTime;
        this.tvStartTime = tvStartTime;
        this.tvRegTime = tvRegTime;
        this.chipLive = chipLive;
        this.chipVod = chipVod;
        this.btnRecharge = btnRecharge;
        this.btnPair = btnPair;
        this.btnSupport = btnSupport;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and stays
     * detached until the caller adds it.
     */
    public static ActivityProfileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * LayoutInflater.inflate always gets false here, so a non-null parent only supplies layout
     * params. Attaching is left to the addView step, which needs parent to be non-null whenever
     * attachToParent is true.
     */
    public static ActivityProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.activity_profile, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Also accepts a tree inflated elsewhere. findViewById matches the passed view itself as well
     * as descendants at any depth, and each hit is cast to its field type. A view with the right
     * id but the wrong class therefore fails with ClassCastException instead of the missing-view
     * error.
     */
    public static ActivityProfileBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        // A null lookup breaks out of this labelled block with id still set to the id just tried.
        // For example, if tvUsername is found but tvAccountKind is not, control leaves with id
        // equal to R.id.tvAccountKind, and the later lookups never run.
        missing: {
            id = R.id.tvUsername;
            TextView tvUsername = (TextView) view.findViewById(id);
            if (tvUsername == null) break missing;
            id = R.id.tvAccountKind;
            TextView tvAccountKind = (TextView) view.findViewById(id);
            if (tvAccountKind == null) break missing;
            id = R.id.tvStatus;
            TextView tvStatus = (TextView) view.findViewById(id);
            if (tvStatus == null) break missing;
            id = R.id.tvDaysLeft;
            TextView tvDaysLeft = (TextView) view.findViewById(id);
            if (tvDaysLeft == null) break missing;
            id = R.id.tvEndTime;
            TextView tvEndTime = (TextView) view.findViewById(id);
            if (tvEndTime == null) break missing;
            id = R.id.tvStartTime;
            TextView tvStartTime = (TextView) view.findViewById(id);
            if (tvStartTime == null) break missing;
            id = R.id.tvRegTime;
            TextView tvRegTime = (TextView) view.findViewById(id);
            if (tvRegTime == null) break missing;
            id = R.id.chipLive;
            TextView chipLive = (TextView) view.findViewById(id);
            if (chipLive == null) break missing;
            id = R.id.chipVod;
            TextView chipVod = (TextView) view.findViewById(id);
            if (chipVod == null) break missing;
            id = R.id.btnRecharge;
            TextView btnRecharge = (TextView) view.findViewById(id);
            if (btnRecharge == null) break missing;
            id = R.id.btnPair;
            TextView btnPair = (TextView) view.findViewById(id);
            if (btnPair == null) break missing;
            id = R.id.btnSupport;
            TextView btnSupport = (TextView) view.findViewById(id);
            if (btnSupport == null) break missing;
            // The root is cast only after all lookups succeed, so a missing child is reported
            // ahead of a root of the wrong type.
            return new ActivityProfileBinding((LinearLayout) view, tvUsername, tvAccountKind, tvStatus, tvDaysLeft, tvEndTime, tvStartTime, tvRegTime, chipLive, chipVod, btnRecharge, btnPair, btnSupport);
        }
        // Reached only through a break, since the block's last statement returns; the id is turned
        // into its full resource name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
