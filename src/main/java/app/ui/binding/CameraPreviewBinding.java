/*
 * Holds typed references to the views of the camera preview layout, so callers do not repeat id
 * lookups. Each inflate overload loads the layout and passes the new view to bind. A caller can
 * also pass an already inflated view to bind directly. bind resolves six child views in a fixed
 * order and builds the binding only when all of them exist; otherwise it throws, naming the first
 * id that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class CameraPreviewBinding {
    private final FrameLayout root;
    public final Button playButton;
    public final PreviewView previewView;
    public final ProgressBar progressBar;
    public final View overlay;
    public final TextView titleText;
    public final TextView subtitleText;

    private CameraPreviewBinding(FrameLayout root, Button playButton, PreviewView previewView,
            ProgressBar progressBar, View overlay, TextView titleText, TextView subtitleText) {
        this.root = root;
        this.playButton = playButton;
        this.previewView = previewView;
        this.progressBar = progressBar;
        this.overlay = overlay;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /**
     * Inflates with no parent, so the view stays detached and its root gets no layout parameters
     * from a container.
     */
    public static CameraPreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CameraPreviewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passes false and adds the view by hand afterwards. A non-null parent still supplies
        // layout parameters during inflation. attachToParent true needs a non-null parent.
        View view = inflater.inflate(LayoutResIds.camera_preview, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static CameraPreviewBinding bind(View view) {
        // id is reassigned before each lookup, so on failure it holds the id that came back null.
        // For example, if the play button is found but the preview view is not, the message names
        // camera_preview_view.
        int id = IdResIds.camera_play_button;
        Button playButton = (Button) ViewBindings.findChildViewById(view, id);
        if (playButton != null) {
            id = IdResIds.camera_preview_view;
            PreviewView previewView = (PreviewView) ViewBindings.findChildViewById(view, id);
            if (previewView != null) {
                id = IdResIds.camera_progress_bar;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                if (progressBar != null) {
                    id = IdResIds.camera_overlay;
                    View overlay = ViewBindings.findChildViewById(view, id);
                    if (overlay != null) {
                        id = IdResIds.camera_title_text;
                        TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (titleText != null) {
                            id = IdResIds.camera_subtitle_text;
                            TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
                            if (subtitleText != null) {
                                // The root is cast only after every child is found. A root that is
                                // not a FrameLayout therefore throws ClassCastException here, not
                                // the missing-view message.
                                return new CameraPreviewBinding((FrameLayout) view, playButton, previewView, progressBar, overlay, titleText, subtitleText);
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
