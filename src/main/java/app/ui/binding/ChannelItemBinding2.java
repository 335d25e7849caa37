/*
 * Binds a small list-item layout with an ImageView and a TextView under a LinearLayout root.
 * inflate builds the tree and passes it to bind. bind rejects a null root and looks up each child
 * through ViewBindings.findChildViewById. On a miss it calls throwMissingId, which always throws;
 * the constructor only stores the references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds item_channel_pick: one channel of the picker: logo and name.
 */
public final class ChannelItemBinding2 {
    private final LinearLayout root;
    public final ImageView imageChannel;
    public final TextView textName;

    /**
     * Only bind calls this, and only after both lookups returned non-null.
     */
    private ChannelItemBinding2(LinearLayout root, ImageView imageChannel, TextView textName) {
        this.root = root;
        this.imageChannel = imageChannel;
        this.textName = textName;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ChannelItemBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaching is done only by addView, so attachToParent true needs a non-null parent.
     */
    public static ChannelItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_channel_pick, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static ChannelItemBinding2 bind(View rootView) {
        // Fails at once with the parameter name rather than later inside a lookup.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.image_channel;
        // findChildViewById looks among the root's children, so an id on the root itself does not
        // match.
        ImageView imageChannel = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageChannel == null) {
            // throwMissingId never returns, so execution cannot reach the next lookup with a null
            // field.
            throwMissingId(rootView, id);
        }
        id = R.id.text_name;
        TextView textName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textName == null) {
            throwMissingId(rootView, id);
        }
        // Both children are non-null here; the root cast to LinearLayout may still throw
        // ClassCastException.
        return new ChannelItemBinding2((LinearLayout) rootView, imageChannel, textName);
    }

    /**
     * Shared by every failed lookup. It always throws NullPointerException with the missing id's
     * resource name and never returns normally.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
