/*
 * Binds the scroll-list layout: a FrameLayout root with a ProgressBar, three RecyclerViews, a
 * NestedScrollView, three TextViews, and an included section that is handed to
 * IncludedControlsBinding.bind and kept as a nested binding. inflate creates the root detached,
 * attaches it to parent on request and calls bind. bind resolves each child by ID and throws on
 * the first absent one. Only then does it build the nested binding, so every view it looked up is
 * non-null in a returned object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class ScrollListBinding {
    private final FrameLayout root;
    public final ProgressBar progressBar;
    public final TextView subtitleText;
    public final TextView titleText;
    public final TextView footerText;
    public final RecyclerView listOne;
    public final RecyclerView listTwo;
    public final RecyclerView listThree;
    /**
     * Nested binding for the included section. The constructor receives it as footerBinding and
     * stores it here under topNav, and bind finds its root under the ID scrollListFooterNav.
     */
    public final IncludedControlsBinding topNav;
    public final NestedScrollView scrollView;

    /**
     * footerText is the final parameter even though its field sits among the TextViews, so the
     * call in bind passes it after scrollView.
     */
    private ScrollListBinding(FrameLayout root, ProgressBar progressBar, TextView subtitleText,
                              TextView titleText, RecyclerView listOne, RecyclerView listTwo,
                              RecyclerView listThree, IncludedControlsBinding footerBinding,
                              NestedScrollView scrollView, TextView footerText) {
        this.root = root;
        this.progressBar = progressBar;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.listOne = listOne;
        this.listTwo = listTwo;
        this.listThree = listThree;
        this.topNav = footerBinding;
        this.scrollView = scrollView;
        this.footerText = footerText;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static ScrollListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScrollListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the root itself; parent, when non-null, only shapes layout
        // params, and addView below needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(LayoutResIds.scrollList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScrollListBinding bind(View rootView) {
        int progressId = IdResIds.scrollListProgressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, progressId);
        if (progressBar == null) {
            throwMissingId(rootView, progressId);
        }
        int listOneId = IdResIds.scrollListListOne;
        RecyclerView listOne = (RecyclerView) ViewBindings.findChildViewById(rootView, listOneId);
        if (listOne == null) {
            throwMissingId(rootView, listOneId);
        }
        int listTwoId = IdResIds.scrollListListTwo;
        RecyclerView listTwo = (RecyclerView) ViewBindings.findChildViewById(rootView, listTwoId);
        if (listTwo == null) {
            throwMissingId(rootView, listTwoId);
        }
        int listThreeId = IdResIds.scrollListListThree;
        RecyclerView listThree = (RecyclerView) ViewBindings.findChildViewById(rootView, listThreeId);
        if (listThree == null) {
            throwMissingId(rootView, listThreeId);
        }
        int scrollId = IdResIds.scrollListScrollView;
        NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, scrollId);
        if (scrollView == null) {
            throwMissingId(rootView, scrollId);
        }
        int titleId = IdResIds.scrollListTitleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, titleId);
        if (titleText == null) {
            throwMissingId(rootView, titleId);
        }
        int subtitleId = IdResIds.scrollListSubtitleText;
        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, subtitleId);
        if (subtitleText == null) {
            throwMissingId(rootView, subtitleId);
        }
        int footerTextId = IdResIds.scrollListFooterText;
        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, footerTextId);
        if (footerText == null) {
            throwMissingId(rootView, footerTextId);
        }
        int footerNavId = IdResIds.scrollListFooterNav;
        // The included section is found as a plain View with no cast, and
        // IncludedControlsBinding.bind receives it as is.
        View footerNavRoot = ViewBindings.findChildViewById(rootView, footerNavId);
        if (footerNavRoot == null) {
            throwMissingId(rootView, footerNavId);
        }
        // This runs only after every required view, including this root, has been found, so it
        // never receives null from this method.
        IncludedControlsBinding footerBinding = IncludedControlsBinding.bind(footerNavRoot);
        // The ten arguments follow the constructor's order, which places footerBinding before
        // scrollView and footerText last. listOne, listTwo and listThree share a type, so swapping
        // them would still compile.
        return new ScrollListBinding((FrameLayout) rootView, progressBar, subtitleText, titleText, listOne, listTwo, listThree, footerBinding, scrollView, footerText);
    }

    /**
     * Throws every time it is called, naming the missing ID by its resource name.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
