/*
 * Binds a two-view layout, an ImageView and a TextView under a LinearLayout root. inflate builds
 * the tree and passes it to bind, which checks both ids in order and throws on the first one
 * missing. Otherwise bind wraps the root and both children.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeno.tv.R;

/**
 * Typed references to the views of the channel_item layout: a channel logo and its name.
 */
public final class ChannelItemBinding {
    private final LinearLayout root;
    public final ImageView imageChannel;
    public final TextView channelName;

    /**
     * Called only from bind once both children were found.
     */
    private ChannelItemBinding(LinearLayout root, ImageView imageChannel, TextView channelName) {
        this.root = root;
        this.imageChannel = imageChannel;
        this.channelName = channelName;
    }

    public static ChannelItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * inflate never attaches on its own; addView does, and it needs parent to be non-null when
     * attachToParent is true.
     */
    public static ChannelItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.channel_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ChannelItemBinding bind(View view) {
        // Lookups run in a fixed order; the first missing view is named in the error.
        int id;
        // If imageChannel is missing, channelName is never looked up and the error names
        // R.id.imageChannel.
        missing: {
            id = R.id.imageChannel;
            ImageView imageChannel = (ImageView) view.findViewById(id);
            if (imageChannel == null) break missing;
            id = R.id.channelName;
            TextView channelName = (TextView) view.findViewById(id);
            if (channelName == null) break missing;
            return new ChannelItemBinding((LinearLayout) view, imageChannel, channelName);
        }
        // Reached only via break, with id holding the failed lookup.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public LinearLayout getRoot() {
        return root;
    }
}
