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
    public final PlayerView previewPlayerView;
    public final FrameLayout previewFrame;
    public final ImageView previewLogo;
    public final ImageView previewBackdrop;
    public final View previewBackdropScrim;
    public final FrameLayout previewOverlay;
    public final TextView previewIdle;
    public final ProgressBar previewLoading;
    public final TextView previewError;
    public final LinearLayout previewInfo;
    public final TextView tabTv;
    public final TextView tabEsportes;
    public final TextView tabFilmes;
    public final TextView tabSeries;
    public final TextView tabNovelas;
    public final TextView tabInfantil;
    public final TextView iconFavorites;
    public final TextView iconSearch;
    public final FrameLayout iconAccount;
    public final FrameLayout iconAdult;
    public final TextView iconSettings;

    private HomeLayoutBinding(FrameLayout root) {
        this.root = root;
        this.homeTopNav = find(root, R.id.homeTopNav);
        this.imageLogo = find(root, R.id.imageLogo);
        this.navTabs = find(root, R.id.navTabs);
        this.contentRow = find(root, R.id.contentRow);
        this.divider = find(root, R.id.divider);
        this.panelRight = find(root, R.id.panelRight);
        this.panelLeft = find(root, R.id.panelLeft);
        this.viewAvatar = find(root, R.id.viewAvatar);
        this.textTitle = find(root, R.id.textTitle);
        this.layoutColumns = find(root, R.id.layoutColumns);
        this.pageCategories = find(root, R.id.pageCategories);
        this.pagePanel = find(root, R.id.pagePanel);
        this.pageChannels = find(root, R.id.pageChannels);
        this.recyclerGroups = find(root, R.id.recyclerGroups);
        this.recyclerPanel = find(root, R.id.recyclerPanel);
        this.recyclerChannels = find(root, R.id.recyclerChannels);
        this.buttonChannelsBack = find(root, R.id.buttonChannelsBack);
        this.buttonPanelBack = find(root, R.id.buttonPanelBack);
        this.textPanelTitle = find(root, R.id.textPanelTitle);
        this.textGroupTitle = find(root, R.id.textGroupTitle);
        this.textChannelCount = find(root, R.id.textChannelCount);
        this.textChannelName = find(root, R.id.textChannelName);
        this.textNowPlaying = find(root, R.id.textNowPlaying);
        this.textMessage = find(root, R.id.textMessage);
        this.textAdultBadge = find(root, R.id.textAdultBadge);
        this.progressNowPlaying = find(root, R.id.progressNowPlaying);
        this.progressLoading = find(root, R.id.progressLoading);
        this.previewPlayerView = find(root, R.id.previewPlayerView);
        this.previewFrame = find(root, R.id.previewFrame);
        this.previewLogo = find(root, R.id.previewLogo);
        this.previewBackdrop = find(root, R.id.previewBackdrop);
        this.previewBackdropScrim = find(root, R.id.previewBackdropScrim);
        this.previewOverlay = find(root, R.id.previewOverlay);
        this.previewIdle = find(root, R.id.previewIdle);
        this.previewLoading = find(root, R.id.previewLoading);
        this.previewError = find(root, R.id.previewError);
        this.previewInfo = find(root, R.id.previewInfo);
        this.tabTv = find(root, R.id.tabTv);
        this.tabEsportes = find(root, R.id.tabEsportes);
        this.tabFilmes = find(root, R.id.tabFilmes);
        this.tabSeries = find(root, R.id.tabSeries);
        this.tabNovelas = find(root, R.id.tabNovelas);
        this.tabInfantil = find(root, R.id.tabInfantil);
        this.iconFavorites = find(root, R.id.iconFavorites);
        this.iconSearch = find(root, R.id.iconSearch);
        this.iconAccount = find(root, R.id.iconAccount);
        this.iconAdult = find(root, R.id.iconAdult);
        this.iconSettings = find(root, R.id.iconSettings);
    }

    public static HomeLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HomeLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attachment is done only by addView below, so parent must be non-null when attachToParent
        // is true.
        View view = inflater.inflate(R.layout.home_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static HomeLayoutBinding bind(View view) {
        // A root of any other type fails with ClassCastException.
        return new HomeLayoutBinding((FrameLayout) view);
    }

    /** Looks up one required view; a missing one fails with its id's name. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        View found = root.findViewById(id);
        if (found == null) {
            String resourceName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return (T) found;
    }

    public FrameLayout getRoot() {
        return root;
    }
}
