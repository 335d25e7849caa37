/*
 * Gives typed, non-null access to every view of the player screen, so the screen's code can drive
 * playback, overlays, lists and controls without doing its own lookups. bind casts the root, and
 * the private constructor then resolves all views, each through RequiredViews.find in field order.
 * The first missing id stops construction with a NullPointerException naming it. The generic
 * result of find is checked against each field's type when it is assigned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.obmeno.tv.R;

/**
 * Typed references to the views of the player layout (PlayerActivity: video, live OSD, channel
 * switcher with EPG, history row, VOD controls, error overlay). The root must be a FrameLayout.
 */
public final class PlayerBinding {
    /**
     * Assigned before any lookup so every find call searches from the same root; exposed through
     * getRoot.
     */
    private final FrameLayout root;
    /**
     * The binding only finds this PlayerView; it does not attach a player to it.
     */
    public final PlayerView playerView;
    public final ProgressBar loading;
    /**
     * A plain View, so any view type with this id passes.
     */
    public final View openingCover;
    public final ProgressBar catalogLoading;
    /**
     * errorOverlay, controlsBar, osdActions, variantBar, openList and vodControls are typed as
     * LinearLayout. A layout that uses another container for any of them fails with
     * ClassCastException during construction.
     */
    public final LinearLayout errorOverlay;
    public final ImageView errorIcon;
    public final TextView errorTitle;
    public final TextView errorMessage;
    public final TextView retryButton;
    public final LinearLayout controlsBar;
    public final TextView backButton;
    public final TextView channelListButton;
    public final TextView favoriteButton;
    public final LinearLayout osdActions;
    public final TextView channelTitle;
    public final TextView channelName;
    public final TextView currentProgram;
    public final TextView programTime;
    public final TextView nextProgram;
    public final TextView bitrateText;
    public final ImageView imageOsdLogo;
    public final ProgressBar programProgress;
    public final TextView vodBadge;
    public final LinearLayout variantBar;
    public final LinearLayout openList;
    public final TextView channelHeader;
    public final TextView channelTitleText;
    /**
     * recyclerSwitcherGroups, recyclerSwitcherChannels and epgList, like historyList, are only
     * found here; this binding sets no adapter or layout manager on them.
     */
    public final RecyclerView recyclerSwitcherGroups;
    public final RecyclerView recyclerSwitcherChannels;
    public final RecyclerView epgList;
    public final TextView epgEmpty;
    public final TextView historyTitle;
    public final RecyclerView historyList;
    public final LinearLayout vodControls;
    public final ImageView playButton;
    public final TextView rewindButton;
    public final TextView forwardButton;
    public final TextView nextButton;
    public final TextView resizeButton;
    public final SeekBar seekBar;
    public final TextView positionText;
    public final TextView durationText;
    public final ImageView vodLogo;
    public final TextView ratingBadge;
    public final TextView vodSummary;

    /**
     * Each find call infers its T from the field it is assigned to, and the unchecked cast inside
     * find becomes a checked cast at the assignment. An id whose view has a different type
     * therefore fails here with ClassCastException. Lookups follow field order, so when several
     * views are missing the first listed one is named. findViewById also matches root itself if
     * root carries the id.
     */
    private PlayerBinding(FrameLayout root) {
        this.root = root;
        this.playerView = RequiredViews.find(root, R.id.playerView);
        this.loading = RequiredViews.find(root, R.id.loading);
        this.openingCover = RequiredViews.find(root, R.id.openingCover);
        this.catalogLoading = RequiredViews.find(root, R.id.catalogLoading);
        this.errorOverlay = RequiredViews.find(root, R.id.errorOverlay);
        this.errorIcon = RequiredViews.find(root, R.id.errorIcon);
        this.errorTitle = RequiredViews.find(root, R.id.errorTitle);
        this.errorMessage = RequiredViews.find(root, R.id.errorMessage);
        this.retryButton = RequiredViews.find(root, R.id.retryButton);
        this.controlsBar = RequiredViews.find(root, R.id.controlsBar);
        this.backButton = RequiredViews.find(root, R.id.backButton);
        this.channelListButton = RequiredViews.find(root, R.id.channelListButton);
        this.favoriteButton = RequiredViews.find(root, R.id.favoriteButton);
        this.osdActions = RequiredViews.find(root, R.id.osdActions);
        this.channelTitle = RequiredViews.find(root, R.id.channelTitle);
        this.channelName = RequiredViews.find(root, R.id.channelName);
        this.currentProgram = RequiredViews.find(root, R.id.currentProgram);
        this.programTime = RequiredViews.find(root, R.id.programTime);
        this.nextProgram = RequiredViews.find(root, R.id.nextProgram);
        this.bitrateText = RequiredViews.find(root, R.id.bitrateText);
        this.imageOsdLogo = RequiredViews.find(root, R.id.imageOsdLogo);
        this.programProgress = RequiredViews.find(root, R.id.programProgress);
        this.vodBadge = RequiredViews.find(root, R.id.vodBadge);
        this.variantBar = RequiredViews.find(root, R.id.variantBar);
        this.openList = RequiredViews.find(root, R.id.openList);
        this.channelHeader = RequiredViews.find(root, R.id.channelHeader);
        this.channelTitleText = RequiredViews.find(root, R.id.channelTitleText);
        this.recyclerSwitcherGroups = RequiredViews.find(root, R.id.recyclerSwitcherGroups);
        this.recyclerSwitcherChannels = RequiredViews.find(root, R.id.recyclerSwitcherChannels);
        this.epgList = RequiredViews.find(root, R.id.epgList);
        this.epgEmpty = RequiredViews.find(root, R.id.epgEmpty);
        this.historyTitle = RequiredViews.find(root, R.id.historyTitle);
        this.historyList = RequiredViews.find(root, R.id.historyList);
        this.vodControls = RequiredViews.find(root, R.id.vodControls);
        this.playButton = RequiredViews.find(root, R.id.playButton);
        this.rewindButton = RequiredViews.find(root, R.id.rewindButton);
        this.forwardButton = RequiredViews.find(root, R.id.forwardButton);
        this.nextButton = RequiredViews.find(root, R.id.nextButton);
        this.resizeButton = RequiredViews.find(root, R.id.resizeButton);
        this.seekBar = RequiredViews.find(root, R.id.seekBar);
        this.positionText = RequiredViews.find(root, R.id.positionText);
        this.durationText = RequiredViews.find(root, R.id.durationText);
        this.vodLogo = RequiredViews.find(root, R.id.vodLogo);
        this.ratingBadge = RequiredViews.find(root, R.id.ratingBadge);
        this.vodSummary = RequiredViews.find(root, R.id.vodSummary);
    }

    /**
     * With no parent the root gets no container layout params and stays detached.
     */
    public static PlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attachment is done only by addView below, so parent must be non-null when attachToParent
        // is true.
        View view = inflater.inflate(R.layout.player, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static PlayerBinding bind(View view) {
        // A root of any other type fails with ClassCastException.
        return new PlayerBinding((FrameLayout) view);
    }


    /**
     * Returns the FrameLayout that bind received, the top view of the whole player layout.
     */
    public FrameLayout getRoot() {
        return root;
    }
}
