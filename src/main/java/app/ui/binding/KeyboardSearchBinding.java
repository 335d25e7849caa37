/*
 * Binds the keyboard search layout. It holds an on-screen keyboard, a progress bar, a results
 * list, left and right panels split by a divider, a right-hand container, and title and hint
 * texts. inflate loads the layout and hands it to bind. bind looks up nine ids in order and throws
 * naming the first missing one. The constructor then finds the content row from the left panel's
 * parent, not from an id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.ui.keyboard.OnScreenKeyboard;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class KeyboardSearchBinding {
    private final FrameLayout root;
    public final OnScreenKeyboard keyboard;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerResults;
    public final LinearLayout panelLeft;
    public final View divider;
    public final LinearLayout panelRight;
    public final FrameLayout rightContainer;
    public final TextView titleText;
    public final TextView hintText;
    /** The row that holds the left panel, the divider and the right panel. */
    public final LinearLayout contentRow;

    /**
     * leftPanel and rightPanel share a type, as do titleText and hintText, and root and
     * rightContainer. A swap among them still compiles, so keep the order matching the call in
     * bind.
     */
    private KeyboardSearchBinding(FrameLayout root, OnScreenKeyboard keyboard,
            ProgressBar progressBar, RecyclerView recyclerView, LinearLayout leftPanel, View divider,
            LinearLayout rightPanel, FrameLayout rightContainer, TextView titleText,
            TextView hintText) {
        this.root = root;
        this.keyboard = keyboard;
        this.progressBar = progressBar;
        this.recyclerResults = recyclerView;
        this.panelLeft = leftPanel;
        this.divider = divider;
        this.panelRight = rightPanel;
        this.rightContainer = rightContainer;
        this.titleText = titleText;
        this.hintText = hintText;
        // The cast needs the left panel's direct parent to be a LinearLayout. bind does not check
        // this, so a layout where the panel sits directly in the FrameLayout root fails here with
        // ClassCastException, after all lookups have succeeded.
        this.contentRow = (LinearLayout) leftPanel.getParent();
    }

    public static KeyboardSearchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A non-null parent supplies layout parameters during inflation. addView runs only on request
     * and then needs that parent to be non-null.
     */
    public static KeyboardSearchBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutResIds.keyboard_search, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static KeyboardSearchBinding bind(View view) {
        // id is updated before every lookup. Suppose the keyboard, progress bar and list are found
        // but the left panel is not. The nested checks then fall through with id equal to
        // search_left_panel, and that name goes into the message.
        int id = IdResIds.search_keyboard;
        OnScreenKeyboard keyboard = (OnScreenKeyboard) ViewBindings.findChildViewById(view, id);
        if (keyboard != null) {
            id = IdResIds.search_progress_bar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressBar != null) {
                id = IdResIds.search_recycler_view;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    id = IdResIds.search_left_panel;
                    LinearLayout leftPanel = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (leftPanel != null) {
                        id = IdResIds.search_divider;
                        // The divider is not cast, so a view of any type with this id passes.
                        View divider = ViewBindings.findChildViewById(view, id);
                        if (divider != null) {
                            id = IdResIds.search_right_panel;
                            LinearLayout rightPanel = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (rightPanel != null) {
                                id = IdResIds.search_right_container;
                                FrameLayout rightContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                if (rightContainer != null) {
                                    id = IdResIds.search_title_text;
                                    TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (titleText != null) {
                                        id = IdResIds.search_hint_text;
                                        TextView hintText = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (hintText != null) {
                                            // The root cast runs only after all nine lookups
                                            // succeed. A root that is not a FrameLayout throws
                                            // ClassCastException here, not the missing-view
                                            // message.
                                            return new KeyboardSearchBinding((FrameLayout) view, keyboard, progressBar, recyclerView, leftPanel, divider, rightPanel, rightContainer, titleText, hintText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
