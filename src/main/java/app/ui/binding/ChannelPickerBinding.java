/*
 * Binds a layout with a title TextView and a RecyclerView under a LinearLayout root. inflate hands
 * the new tree to bind, which refuses a null root and resolves the two children in order. On the
 * first absent child it throws through throwMissingId; otherwise the constructor stores the
 * references behind getRoot and the public fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds channel_picker: the title and the channel list.
 */
public final class ChannelPickerBinding {
    private final LinearLayout root;
    public final TextView textTitle;
    public final RecyclerView recyclerChannels;

    private ChannelPickerBinding(LinearLayout root, TextView textTitle, RecyclerView recyclerChannels) {
        this.root = root;
        this.textTitle = textTitle;
        this.recyclerChannels = recyclerChannels;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ChannelPickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only lends layout params to inflate; attaching via addView needs a non-null
     * parent.
     */
    public static ChannelPickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.channel_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static ChannelPickerBinding bind(View rootView) {
        // Explicit null check, so a null root fails before any lookup.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        // The field is textTitle but the id is channel_picker_title, so a missing-view error names
        // channel_picker_title.
        id = R.id.channel_picker_title;
        TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textTitle == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.recycler_channels;
        // Not reached if the title lookup failed, because throwMissingId has already thrown.
        RecyclerView recyclerChannels = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerChannels == null) {
            throwMissingId(rootView, id);
        }
        // The RecyclerView is stored as found; no adapter is attached in this class.
        return new ChannelPickerBinding((LinearLayout) rootView, textTitle, recyclerChannels);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
