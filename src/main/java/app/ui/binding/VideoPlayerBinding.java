/*
 * Binds the video player layout: a splash background image, a frame, a progress bar and a
 * VideoView under a FrameLayout root. inflate loads the layout and passes it to bind. bind checks
 * four ids in order and returns a binding only when all are found. Otherwise it throws with the
 * name of the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class VideoPlayerBinding {
    private final FrameLayout root;
    public final ImageView imageSplashBackground;
    public final FrameLayout frame;
    public final ProgressBar progressBar;
    public final VideoView videoView;

    /**
     * The imageView parameter becomes imageSplashBackground. root and frame share the FrameLayout
     * type, so keep the order matching the call in bind.
     */
    private VideoPlayerBinding(FrameLayout root, ImageView imageView, FrameLayout frame,
            ProgressBar progressBar, VideoView videoView) {
        this.root = root;
        this.imageSplashBackground = imageView;
        this.frame = frame;
        this.progressBar = progressBar;
        this.videoView = videoView;
    }

    public static VideoPlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoPlayerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutResIds.video_player, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static VideoPlayerBinding bind(View view) {
        // On failure, id names the lookup that returned null. With the image and frame present but
        // no progress bar, the message names video_progress_bar.
        int id = IdResIds.video_image_view;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = IdResIds.video_frame;
            FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (frame != null) {
                id = IdResIds.video_progress_bar;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                if (progressBar != null) {
                    id = IdResIds.video_view;
                    VideoView videoView = (VideoView) ViewBindings.findChildViewById(view, id);
                    if (videoView != null) {
                        // The root is cast last, so a root that is not a FrameLayout throws
                        // ClassCastException after all four lookups succeed.
                        return new VideoPlayerBinding((FrameLayout) view, imageView, frame, progressBar, videoView);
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
