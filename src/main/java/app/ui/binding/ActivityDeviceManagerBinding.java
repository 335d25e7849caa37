/*
 * Inflates or wraps the activity_device_manager layout and keeps typed references to its title,
 * subtitle, device list container, status text and progress bar. Both inflate overloads end in
 * bind. bind casts the root to FrameLayout and looks up every child through RequiredViews.find, so
 * a layout missing any of these ids fails when it is bound rather than later at first use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Holds typed references to the texts, device list and progress of the activity_device_manager
 * layout. The root must be a FrameLayout.
 */
public final class ActivityDeviceManagerBinding {
    private final FrameLayout root;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final LinearLayout deviceList;
    public final TextView tvStatus;
    public final ProgressBar progressDevices;

    private ActivityDeviceManagerBinding(FrameLayout root, TextView tvTitle, TextView tvSubtitle, LinearLayout deviceList, TextView tvStatus, ProgressBar progressDevices) {
        this.root = root;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
        this.deviceList = deviceList;
        this.tvStatus = tvStatus;
        this.progressDevices = progressDevices;
    }

    public static ActivityDeviceManagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDeviceManagerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The view is always inflated with attachToParent false and added by hand afterwards, so
        // this call returns the layout's own root rather than the parent, which is what bind
        // needs. When attachToParent is true, parent must not be null.
        View view = inflater.inflate(R.layout.activity_device_manager, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ActivityDeviceManagerBinding bind(View view) {
        return new ActivityDeviceManagerBinding((FrameLayout) view,
                (TextView) RequiredViews.find(view, R.id.tvTitle),
                (TextView) RequiredViews.find(view, R.id.tvSubtitle),
                (LinearLayout) RequiredViews.find(view, R.id.deviceList),
                (TextView) RequiredViews.find(view, R.id.tvStatus),
                (ProgressBar) RequiredViews.find(view, R.id.progressDevices));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
