/*
 * Binds the playback overlay layout under a FrameLayout root. It holds layouts, frames, images,
 * two lists, five labels, a nested controls binding and a TextureView. Each inflate overload loads
 * the layout and passes it to bind. bind looks up 21 ids in a fixed order, with one nested null
 * check per id, and builds the binding only when all are present. The controls view found under
 * overlay_controls is handed to IncludedControlsBinding.bind. On any missing view, bind throws
 * naming the first absent id.
 */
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
import androidx.viewbinding.ViewBindings;

public final class PlaybackOverlayBinding {
    private final FrameLayout root;
    public final LinearLayout contentContainer;
    /**
     * Kept as a plain View because bind does not cast it. secondView is handled the same way.
     */
    public final View firstView;
    public final LinearLayout secondLayout;
    /**
     * firstFrame, secondFrame and frame3 come from overlay_first_frame, overlay_second_frame and
     * overlay_third_frame.
     */
    public final FrameLayout firstFrame;
    public final FrameLayout secondFrame;
    public final LinearLayout thirdLayout;
    public final View secondView;
    /**
     * imageHero, imageHeroTitleLogo and imageView2 are filled from overlay_first_image,
     * overlay_second_image and overlay_third_image, in that order.
     */
    public final ImageView imageHero;
    public final ImageView imageHeroTitleLogo;
    public final ImageView imageView2;
    public final FrameLayout frame3;
    public final ProgressBar progressBar;
    /**
     * recyclerView1 and recyclerView2 come from overlay_first_list and overlay_second_list,
     * respectively.
     */
    public final RecyclerView recyclerView1;
    public final RecyclerView recyclerView2;
    /**
     * label1 through label5 map to overlay_first_label through overlay_fifth_label, in order.
     */
    public final TextView label1;
    public final TextView label2;
    public final TextView label3;
    public final TextView label4;
    public final TextView label5;
    /**
     * This field is a nested binding created by IncludedControlsBinding.bind from the view found
     * under overlay_controls. It is not a view itself.
     */
    public final IncludedControlsBinding topNav;
    /**
     * Filled from overlay_texture_view, the last id that bind checks.
     */
    public final TextureView videoPreviewHero;

    /**
     * Many parameters share types: three FrameLayouts besides the root, three LinearLayouts, three
     * ImageViews, two Views, two RecyclerViews and five TextViews. A swap among same-typed
     * arguments compiles and binds the wrong view, so this order must match the call in bind
     * exactly.
     */
    private PlaybackOverlayBinding(FrameLayout root, LinearLayout firstLayout, View firstView,
            LinearLayout secondLayout, FrameLayout firstFrame, FrameLayout secondFrame, LinearLayout thirdLayout,
            View secondView, ImageView firstImage, ImageView secondImage, ImageView thirdImage,
            FrameLayout thirdFrame, ProgressBar progressBar, RecyclerView firstList,
            RecyclerView secondList, TextView firstLabel, TextView secondLabel, TextView thirdLabel,
            TextView fourthLabel, TextView fifthLabel, IncludedControlsBinding included,
            TextureView textureView) {
        this.root = root;
        // contentContainer takes the view found under overlay_first_layout. Field names and id
        // names differ here, so follow the parameter order, not the names, when editing.
        this.contentContainer = firstLayout;
        this.firstView = firstView;
        this.secondLayout = secondLayout;
        this.firstFrame = firstFrame;
        this.secondFrame = secondFrame;
        this.thirdLayout = thirdLayout;
        this.secondView = secondView;
        this.imageHero = firstImage;
        this.imageHeroTitleLogo = secondImage;
        this.imageView2 = thirdImage;
        this.frame3 = thirdFrame;
        this.progressBar = progressBar;
        this.recyclerView1 = firstList;
        this.recyclerView2 = secondList;
        this.label1 = firstLabel;
        this.label2 = secondLabel;
        this.label3 = thirdLabel;
        this.label4 = fourthLabel;
        this.label5 = fifthLabel;
        this.topNav = included;
        this.videoPreviewHero = textureView;
    }

    /**
     * Detached inflation with no parent, so the root gets no layout parameters from a container.
     */
    public static PlaybackOverlayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PlaybackOverlayBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToParent true requires a non-null parent. The inflater never attaches; the view is
        // added afterwards with addView.
        View view = inflater.inflate(LayoutResIds.playback_overlay, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Accepts a view that is already inflated from this layout. The lookups search only its
     * descendants, so the root's own id never matches.
     */
    public static PlaybackOverlayBinding bind(View view) {
        // id always holds the id of the lookup in progress, so the throw at the end names the
        // first one that returned null. For example, with the first eleven views present and no
        // progress bar, id is overlay_progress_bar when control falls out of the nested checks.
        int id = IdResIds.overlay_first_layout;
        LinearLayout firstLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (firstLayout != null) {
            id = IdResIds.overlay_first_view;
            // No cast, so a view of any type with overlay_first_view is accepted.
            View firstView = ViewBindings.findChildViewById(view, id);
            if (firstView != null) {
                id = IdResIds.overlay_second_layout;
                LinearLayout secondLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (secondLayout != null) {
                    id = IdResIds.overlay_first_frame;
                    FrameLayout firstFrame = (FrameLayout) ViewBindings.findChildViewById(view, id);
                    if (firstFrame != null) {
                        id = IdResIds.overlay_second_frame;
                        FrameLayout secondFrame = (FrameLayout) ViewBindings.findChildViewById(view, id);
                        if (secondFrame != null) {
                            id = IdResIds.overlay_third_layout;
                            LinearLayout thirdLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (thirdLayout != null) {
                                id = IdResIds.overlay_second_view;
                                View secondView = ViewBindings.findChildViewById(view, id);
                                if (secondView != null) {
                                    id = IdResIds.overlay_first_image;
                                    ImageView firstImage = (ImageView) ViewBindings.findChildViewById(view, id);
                                    if (firstImage != null) {
                                        id = IdResIds.overlay_second_image;
                                        ImageView secondImage = (ImageView) ViewBindings.findChildViewById(view, id);
                                        if (secondImage != null) {
                                            id = IdResIds.overlay_third_image;
                                            ImageView thirdImage = (ImageView) ViewBindings.findChildViewById(view, id);
                                            if (thirdImage != null) {
                                                id = IdResIds.overlay_third_frame;
                                                FrameLayout thirdFrame = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                                if (thirdFrame != null) {
                                                    id = IdResIds.overlay_progress_bar;
                                                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                                    if (progressBar != null) {
                                                        id = IdResIds.overlay_first_list;
                                                        RecyclerView firstList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                                        if (firstList != null) {
                                                            id = IdResIds.overlay_second_list;
                                                            RecyclerView secondList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                                            if (secondList != null) {
                                                                id = IdResIds.overlay_first_label;
                                                                TextView firstLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                if (firstLabel != null) {
                                                                    id = IdResIds.overlay_second_label;
                                                                    TextView secondLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                    if (secondLabel != null) {
                                                                        id = IdResIds.overlay_third_label;
                                                                        TextView thirdLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                        if (thirdLabel != null) {
                                                                            id = IdResIds.overlay_fourth_label;
                                                                            TextView fourthLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                            if (fourthLabel != null) {
                                                                                id = IdResIds.overlay_fifth_label;
                                                                                TextView fifthLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                if (fifthLabel != null) {
                                                                                    id = IdResIds.overlay_controls;
                                                                                    // The included view is looked up like the others,
                                                                                    // then passed to the nested binding's bind before
                                                                                    // the texture view is checked.
                                                                                    View includedView = ViewBindings.findChildViewById(view, id);
                                                                                    if (includedView != null) {
                                                                                        // Runs only after the included view is known to be
                                                                                        // non-null, so IncludedControlsBinding.bind never
                                                                                        // receives null from here.
                                                                                        IncludedControlsBinding included = IncludedControlsBinding.bind(includedView);
                                                                                        id = IdResIds.overlay_texture_view;
                                                                                        // The last lookup. If it fails, id is
                                                                                        // overlay_texture_view and the nested binding
                                                                                        // already built is dropped.
                                                                                        TextureView textureView = (TextureView) ViewBindings.findChildViewById(view, id);
                                                                                        if (textureView != null) {
                                                                                            // The root cast to FrameLayout comes only after all
                                                                                            // 21 lookups succeed. A root of another type throws
                                                                                            // ClassCastException here, not the missing-view
                                                                                            // message.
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
        // Reached from any failed check. getResourceName converts the numeric id into its
        // package:type/name form for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Returns the top view of the layout, the one passed to bind, typed as FrameLayout.
     */
    public FrameLayout getRoot() {
        return root;
    }
}
