package app.ui.binding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import views.ViewFinder;

/**
 * Holds typed references to the twenty views of the playback_overlay layout. It also holds a
 * nested binding for the included controls. The root must be a FrameLayout. The fields are public
 * and final, and only getRoot goes through a getter.
 */
public final class PlaybackOverlayBinding {
    private final FrameLayout root;
    public final LinearLayout firstLayout;
    public final View firstView;
    public final LinearLayout secondLayout;
    public final FrameLayout firstFrame;
    public final FrameLayout secondFrame;
    public final LinearLayout thirdLayout;
    public final View secondView;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final ImageView thirdImage;
    public final FrameLayout thirdFrame;
    public final ProgressBar progressBar;
    public final RecyclerView firstList;
    public final RecyclerView secondList;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;
    public final TextView fourthLabel;
    public final TextView fifthLabel;
    /**
     * Holds the binding of the included controls layout, not a raw view. It is built from the view
     * found under overlay_controls.
     */
    public final IncludedControlsBinding included;
    public final TextureView textureView;

    private PlaybackOverlayBinding(FrameLayout root, LinearLayout firstLayout, View firstView,
            LinearLayout secondLayout, FrameLayout firstFrame, FrameLayout secondFrame, LinearLayout thirdLayout,
            View secondView, ImageView firstImage, ImageView secondImage, ImageView thirdImage,
            FrameLayout thirdFrame, ProgressBar progressBar, RecyclerView firstList,
            RecyclerView secondList, TextView firstLabel, TextView secondLabel, TextView thirdLabel,
            TextView fourthLabel, TextView fifthLabel, IncludedControlsBinding included,
            TextureView textureView) {
        this.root = root;
        this.firstLayout = firstLayout;
        this.firstView = firstView;
        this.secondLayout = secondLayout;
        this.firstFrame = firstFrame;
        this.secondFrame = secondFrame;
        this.thirdLayout = thirdLayout;
        this.secondView = secondView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.thirdFrame = thirdFrame;
        this.progressBar = progressBar;
        this.firstList = firstList;
        this.secondList = secondList;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
        this.included = included;
        this.textureView = textureView;
    }

    /**
     * No parent is given, so the root is not attached and gets no layout params from a container.
     */
    public static PlaybackOverlayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With a parent, the root takes that parent's layout params during inflation. attachToParent
     * only decides whether addView is called afterwards.
     */
    public static PlaybackOverlayBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. addView below does it, and needs a non-null
        // parent when attachToParent is true.
        View view = inflater.inflate(LayoutResIds.playback_overlay, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static PlaybackOverlayBinding bind(View view) {
        // All twenty-one lookups run in a fixed order and stop at the first null. id is reassigned
        // before each one, so the thrown message names exactly the view that stopped the chain.
        int id = IdResIds.overlay_first_layout;
        // Each cast assumes the layout declares that exact type. A mismatch throws
        // ClassCastException instead of the missing-view error.
        LinearLayout firstLayout = (LinearLayout) ViewFinder.findView(view, id);
        if (firstLayout != null) {
            id = IdResIds.overlay_first_view;
            View firstView = ViewFinder.findView(view, id);
            if (firstView != null) {
                id = IdResIds.overlay_second_layout;
                LinearLayout secondLayout = (LinearLayout) ViewFinder.findView(view, id);
                if (secondLayout != null) {
                    id = IdResIds.overlay_first_frame;
                    FrameLayout firstFrame = (FrameLayout) ViewFinder.findView(view, id);
                    if (firstFrame != null) {
                        id = IdResIds.overlay_second_frame;
                        FrameLayout secondFrame = (FrameLayout) ViewFinder.findView(view, id);
                        if (secondFrame != null) {
                            id = IdResIds.overlay_third_layout;
                            LinearLayout thirdLayout = (LinearLayout) ViewFinder.findView(view, id);
                            if (thirdLayout != null) {
                                id = IdResIds.overlay_second_view;
                                View secondView = ViewFinder.findView(view, id);
                                if (secondView != null) {
                                    id = IdResIds.overlay_first_image;
                                    ImageView firstImage = (ImageView) ViewFinder.findView(view, id);
                                    if (firstImage != null) {
                                        id = IdResIds.overlay_second_image;
                                        ImageView secondImage = (ImageView) ViewFinder.findView(view, id);
                                        if (secondImage != null) {
                                            id = IdResIds.overlay_third_image;
                                            ImageView thirdImage = (ImageView) ViewFinder.findView(view, id);
                                            if (thirdImage != null) {
                                                id = IdResIds.overlay_third_frame;
                                                FrameLayout thirdFrame = (FrameLayout) ViewFinder.findView(view, id);
                                                if (thirdFrame != null) {
                                                    id = IdResIds.overlay_progress_bar;
                                                    ProgressBar progressBar = (ProgressBar) ViewFinder.findView(view, id);
                                                    if (progressBar != null) {
                                                        id = IdResIds.overlay_first_list;
                                                        RecyclerView firstList = (RecyclerView) ViewFinder.findView(view, id);
                                                        if (firstList != null) {
                                                            id = IdResIds.overlay_second_list;
                                                            RecyclerView secondList = (RecyclerView) ViewFinder.findView(view, id);
                                                            if (secondList != null) {
                                                                id = IdResIds.overlay_first_label;
                                                                TextView firstLabel = (TextView) ViewFinder.findView(view, id);
                                                                if (firstLabel != null) {
                                                                    id = IdResIds.overlay_second_label;
                                                                    TextView secondLabel = (TextView) ViewFinder.findView(view, id);
                                                                    if (secondLabel != null) {
                                                                        id = IdResIds.overlay_third_label;
                                                                        TextView thirdLabel = (TextView) ViewFinder.findView(view, id);
                                                                        if (thirdLabel != null) {
                                                                            id = IdResIds.overlay_fourth_label;
                                                                            TextView fourthLabel = (TextView) ViewFinder.findView(view, id);
                                                                            if (fourthLabel != null) {
                                                                                id = IdResIds.overlay_fifth_label;
                                                                                TextView fifthLabel = (TextView) ViewFinder.findView(view, id);
                                                                                if (fifthLabel != null) {
                                                                                    id = IdResIds.overlay_controls;
                                                                                    // The included layout is located as a plain View and
                                                                                    // then handed to its own binding. This check only
                                                                                    // proves the include exists, not that its inner
                                                                                    // views do.
                                                                                    View includedView = ViewFinder.findView(view, id);
                                                                                    if (includedView != null) {
                                                                                        // If IncludedControlsBinding.bind throws, that
                                                                                        // exception propagates from here unchanged. It does
                                                                                        // not use this method's message, and it is raised
                                                                                        // before the texture view is looked up.
                                                                                        IncludedControlsBinding included = IncludedControlsBinding.bind(includedView);
                                                                                        // This lookup runs after the nested bind, so a
                                                                                        // missing texture view is only reported once the
                                                                                        // included controls have bound.
                                                                                        id = IdResIds.overlay_texture_view;
                                                                                        TextureView textureView = (TextureView) ViewFinder.findView(view, id);
                                                                                        if (textureView != null) {
                                                                                            // The root is cast to FrameLayout only after every
                                                                                            // child and the nested binding are ready. Any other
                                                                                            // root type throws ClassCastException here.
                                                                                            return new PlaybackOverlayBinding((FrameLayout) view, firstLayout, firstView, secondLayout, firstFrame, secondFrame, thirdLayout, secondView, firstImage, secondImage, thirdImage, thirdFrame, progressBar, firstList, secondList, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, included, textureView);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The message carries the resource name of the
        // id that failed.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
