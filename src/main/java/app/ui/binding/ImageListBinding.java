/*
 * Holds typed references to the image-list layout: a LinearLayout root with an ImageView, a
 * RecyclerView and a TextView, each found by ID. inflate creates the root without attaching it,
 * adds it to parent when asked, then hands it to bind. bind looks up each child and fails on the
 * first one missing, so a returned binding never carries a null child field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class ImageListBinding {
    private final LinearLayout root;
    public final ImageView iconImage;
    public final RecyclerView listView;
    public final TextView titleText;

    private ImageListBinding(LinearLayout root, ImageView iconImage, RecyclerView listView, TextView titleText) {
        this.root = root;
        this.iconImage = iconImage;
        this.listView = listView;
        this.titleText = titleText;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ImageListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; parent, when given, only supplies layout params. A
        // true flag with a null parent fails at addView with NullPointerException.
        View root = inflater.inflate(LayoutResIds.imageList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageListBinding bind(View rootView) {
        int iconId = IdResIds.imageListIconImage;
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, iconId);
        if (iconImage == null) {
            throwMissingId(rootView, iconId);
        }
        int listId = IdResIds.imageListListView;
        RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(rootView, listId);
        if (listView == null) {
            throwMissingId(rootView, listId);
        }
        int titleId = IdResIds.imageListTitleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, titleId);
        if (titleText == null) {
            throwMissingId(rootView, titleId);
        }
        return new ImageListBinding((LinearLayout) rootView, iconImage, listView, titleText);
    }

    /**
     * Always throws. The name comes from getResources().getResourceName, which itself throws
     * Resources.NotFoundException for an unknown ID, so the message names the layout ID that was
     * absent.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
