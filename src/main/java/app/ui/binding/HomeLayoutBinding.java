/*
 * Gives typed access to the many views of a home screen layout: the top navigation, the tab and
 * icon row, the paged lists and a media3 PlayerView preview area. Unlike bindings that check
 * children in a static bind method, here bind only casts the root, and the constructor resolves
 * each child through RequiredViews.find in field order. Every field is final and assigned in that
 * constructor. If any lookup throws, construction aborts and no binding is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.obmeno.tv.R;

/**
 * Typed references to the views of the home_layout layout (HomeActivity; ScreenLayout.applyHomeLayout
 * reads the top nav, the content row and its two panels). The root must be a FrameLayout.
 */
public final class HomeLayoutBinding {
    /**
     * The tree root, cast in bind before any child is looked up.
     */
    private final FrameLayout root;
    public final LinearLayout homeTopNav;
    public final ImageView imageLogo;
    public final LinearLayout navTabs;
    public final LinearLayout contentRow;
    public final View divider;
    public final LinearLayout panelRight;
    public final FrameLayout panelLeft;
    public final View viewAvatar;
    public final TextView textTitle;
    public final FrameLayout layoutColumns;
    public final LinearLayout pageCategories;
    public final LinearLayout pagePanel;
    public final LinearLayout pageChannels;
    public final RecyclerView recyclerGroups;
    public final RecyclerView recyclerPanel;
    public final RecyclerView recyclerChannels;
    public final TextView buttonChannelsBack;
    public final TextView buttonPanelBack;
    public final TextView textPanelTitle;
    public final TextView textGroupTitle;
    public final TextView textChannelCount;
    public final TextView textChannelName;
    public final TextView textNowPlaying;
    public final TextView textMessage;
    public final TextView textAdultBadge;
    public final ProgressBar progressNowPlaying;
    public final ProgressBar progressLoading;
    /**
     * A media3 PlayerView; the binding only holds the reference and creates no player.
     */
    public final PlayerView previewPlayerView;
    public final FrameLayout previewFrame;
    public final ImageView previewLogo;
    public final ImageView previewBackdrop;
    /**
     * Plain View fields, such as divider, viewAvatar and this one, take the lookup result with no
     * specific widget type.
     */
    public final View previewBackdropScrim;
    public final FrameLayout previewOverlay;
    public final TextView previewIdle;
    public final ProgressBar previewLoading;
    public final TextView previewError;
    public final LinearLayout previewInfo;
    /**
     * The six tab fields are TextViews, looked up in the order they are declared.
     */
    public final TextView tabTv;
    public final TextView tabEsportes;
    public final TextView tabFilmes;
    public final TextView tabSeries;
    public final TextView tabNovelas;
    public final TextView tabInfantil;
    public final TextView iconFavorites;
    public final TextView iconSearch;
    /**
     * Unlike the TextView icons around them, iconAccount and iconAdult are FrameLayouts, so the
     * views under these ids must be FrameLayouts.
     */
    public final FrameLayout iconAccount;
    public final FrameLayout iconAdult;
    public final TextView iconSettings;

    /**
     * All child lookups happen here rather than in bind, in the same order as the field
     * declarations. Each RequiredViews.find result goes straight into a field of its own view
     * type, so the field's declared type sets what each id is used as.
     */
    private HomeLayoutBinding(FrameLayout root) {
        this.root = root;
        // Each lookup starts from the root, and the order of these assignments is the order in
        // which the lookups run.
        this.homeTopNav = RequiredViews.find(root, R.id.homeTopNav);
        this.imageLogo = RequiredViews.find(root, R.id.imageLogo);
        this.navTabs = RequiredViews.find(root, R.id.navTabs);
        this.contentRow = RequiredViews.find(root, R.id.contentRow);
        this.divider = RequiredViews.find(root, R.id.divider);
        this.panelRight = RequiredViews.find(root, R.id.panelRight);
        this.panelLeft = RequiredViews.find(root, R.id.panelLeft);
        this.viewAvatar = RequiredViews.find(root, R.id.viewAvatar);
        this.textTitle = RequiredViews.find(root, R.id.textTitle);
        this.layoutColumns = RequiredViews.find(root, R.id.layoutColumns);
        this.pageCategories = RequiredViews.find(root, R.id.pageCategories);
        this.pagePanel = RequiredViews.find(root, R.id.pagePanel);
        this.pageChannels = RequiredViews.find(root, R.id.pageChannels);
        this.recyclerGroups = RequiredViews.find(root, R.id.recyclerGroups);
        this.recyclerPanel = RequiredViews.find(root, R.id.recyclerPanel);
        this.recyclerChannels = RequiredViews.find(root, R.id.recyclerChannels);
        this.buttonChannelsBack = RequiredViews.find(root, R.id.buttonChannelsBack);
        this.buttonPanelBack = RequiredViews.find(root, R.id.buttonPanelBack);
        this.textPanelTitle = RequiredViews.find(root, R.id.textPanelTitle);
        this.textGroupTitle = RequiredViews.find(root, R.id.textGroupTitle);
        this.textChannelCount = RequiredViews.find(root, R.id.textChannelCount);
        this.textChannelName = RequiredViews.find(root, R.id.textChannelName);
        this.textNowPlaying = RequiredViews.find(root, R.id.textNowPlaying);
        this.textMessage = RequiredViews.find(root, R.id.textMessage);
        this.textAdultBadge = RequiredViews.find(root, R.id.textAdultBadge);
        this.progressNowPlaying = RequiredViews.find(root, R.id.progressNowPlaying);
        this.progressLoading = RequiredViews.find(root, R.id.progressLoading);
        this.previewPlayerView = RequiredViews.find(root, R.id.previewPlayerView);
        this.previewFrame = RequiredViews.find(root, R.id.previewFrame);
        this.previewLogo = RequiredViews.find(root, R.id.previewLogo);
        this.previewBackdrop = RequiredViews.find(root, R.id.previewBackdrop);
        this.previewBackdropScrim = RequiredViews.find(root, R.id.previewBackdropScrim);
        this.previewOverlay = RequiredViews.find(root, R.id.previewOverlay);
        this.previewIdle = RequiredViews.find(root, R.id.previewIdle);
        this.previewLoading = RequiredViews.find(root, R.id.previewLoading);
        this.previewError = RequiredViews.find(root, R.id.previewError);
        this.previewInfo = RequiredViews.find(root, R.id.previewInfo);
        this.tabTv = RequiredViews.find(root, R.id.tabTv);
        this.tabEsportes = RequiredViews.find(root, R.id.tabEsportes);
        this.tabFilmes = RequiredViews.find(root, R.id.tabFilmes);
        this.tabSeries = RequiredViews.find(root, R.id.tabSeries);
        this.tabNovelas = RequiredViews.find(root, R.id.tabNovelas);
        this.tabInfantil = RequiredViews.find(root, R.id.tabInfantil);
        this.iconFavorites = RequiredViews.find(root, R.id.iconFavorites);
        this.iconSearch = RequiredViews.find(root, R.id.iconSearch);
        this.iconAccount = RequiredViews.find(root, R.id.iconAccount);
        this.iconAdult = RequiredViews.find(root, R.id.iconAdult);
        this.iconSettings = RequiredViews.find(root, R.id.iconSettings);
    }

    /**
     * Shorthand for inflating with no parent and no attaching.
     */
    public static HomeLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Since inflate is told not to attach, a given parent only passes its layout params to the
     * inflated root.
     */
    public static HomeLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attachment is done only by addView below, so parent must be non-null when attachToParent
        // is true.
        View view = inflater.inflate(R.layout.home_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // bind gets the same view whether or not it was added, so the binding does not depend on
        // attachment.
        return bind(view);
    }

    /**
     * Only casts the root; the constructor then resolves the children, so a wrong root type fails
     * before any child is looked up.
     */
    public static HomeLayoutBinding bind(View view) {
        // A root of any other type fails with ClassCastException.
        return new HomeLayoutBinding((FrameLayout) view);
    }


    /**
     * Returns the FrameLayout given to bind, which callers can show or add to a container.
     */
    public FrameLayout getRoot() {
        return root;
    }
}
