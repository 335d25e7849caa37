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
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds home, the live TV home: top nav (logo, tabs, icons, 18+ badge), the left panel with its three pages (categories, channels, panel) and the right panel with the preview and what is playing.
 */
public final class HomeLayoutBinding {
    private final FrameLayout root;
    public final LinearLayout homeTopNav;
    public final ImageView imageLogo;
    public final LinearLayout navTabs;
    public final TextView tabTv;
    public final TextView tabEsportes;
    public final TextView tabFilmes;
    public final TextView tabSeries;
    public final TextView tabNovelas;
    public final TextView tabInfantil;
    public final View iconFavorites;
    public final View iconSearch;
    public final View iconAccount;
    public final View iconSettings;
    public final FrameLayout iconAdult;
    public final TextView textAdultBadge;
    public final LinearLayout contentRow;
    public final View panelLeft;
    public final LinearLayout layoutColumns;
    public final View pageCategories;
    public final TextView textGroupTitle;
    public final RecyclerView recyclerGroups;
    public final View pageChannels;
    public final View buttonChannelsBack;
    public final TextView textChannelCount;
    public final RecyclerView recyclerChannels;
    public final View pagePanel;
    public final View buttonPanelBack;
    public final TextView textPanelTitle;
    public final RecyclerView recyclerPanel;
    public final View divider;
    public final View panelRight;
    public final View previewFrame;
    public final PlayerView previewPlayerView;
    public final ImageView previewBackdrop;
    public final View previewBackdropScrim;
    public final ImageView previewLogo;
    public final View previewOverlay;
    public final View previewIdle;
    public final View previewLoading;
    public final TextView previewError;
    public final View previewInfo;
    public final View viewAvatar;
    public final TextView textTitle;
    public final TextView textChannelName;
    public final TextView textNowPlaying;
    public final ProgressBar progressNowPlaying;
    public final TextView textMessage;
    public final ProgressBar progressLoading;

    private HomeLayoutBinding(FrameLayout root, LinearLayout homeTopNav, ImageView imageLogo, LinearLayout navTabs, TextView tabTv, TextView tabEsportes, TextView tabFilmes, TextView tabSeries, TextView tabNovelas, TextView tabInfantil, View iconFavorites, View iconSearch, View iconAccount, View iconSettings, FrameLayout iconAdult, TextView textAdultBadge, LinearLayout contentRow, View panelLeft, LinearLayout layoutColumns, View pageCategories, TextView textGroupTitle, RecyclerView recyclerGroups, View pageChannels, View buttonChannelsBack, TextView textChannelCount, RecyclerView recyclerChannels, View pagePanel, View buttonPanelBack, TextView textPanelTitle, RecyclerView recyclerPanel, View divider, View panelRight, View previewFrame, PlayerView previewPlayerView, ImageView previewBackdrop, View previewBackdropScrim, ImageView previewLogo, View previewOverlay, View previewIdle, View previewLoading, TextView previewError, View previewInfo, View viewAvatar, TextView textTitle, TextView textChannelName, TextView textNowPlaying, ProgressBar progressNowPlaying, TextView textMessage, ProgressBar progressLoading) {
        this.root = root;
        this.homeTopNav = homeTopNav;
        this.imageLogo = imageLogo;
        this.navTabs = navTabs;
        this.tabTv = tabTv;
        this.tabEsportes = tabEsportes;
        this.tabFilmes = tabFilmes;
        this.tabSeries = tabSeries;
        this.tabNovelas = tabNovelas;
        this.tabInfantil = tabInfantil;
        this.iconFavorites = iconFavorites;
        this.iconSearch = iconSearch;
        this.iconAccount = iconAccount;
        this.iconSettings = iconSettings;
        this.iconAdult = iconAdult;
        this.textAdultBadge = textAdultBadge;
        this.contentRow = contentRow;
        this.panelLeft = panelLeft;
        this.layoutColumns = layoutColumns;
        this.pageCategories = pageCategories;
        this.textGroupTitle = textGroupTitle;
        this.recyclerGroups = recyclerGroups;
        this.pageChannels = pageChannels;
        this.buttonChannelsBack = buttonChannelsBack;
        this.textChannelCount = textChannelCount;
        this.recyclerChannels = recyclerChannels;
        this.pagePanel = pagePanel;
        this.buttonPanelBack = buttonPanelBack;
        this.textPanelTitle = textPanelTitle;
        this.recyclerPanel = recyclerPanel;
        this.divider = divider;
        this.panelRight = panelRight;
        this.previewFrame = previewFrame;
        this.previewPlayerView = previewPlayerView;
        this.previewBackdrop = previewBackdrop;
        this.previewBackdropScrim = previewBackdropScrim;
        this.previewLogo = previewLogo;
        this.previewOverlay = previewOverlay;
        this.previewIdle = previewIdle;
        this.previewLoading = previewLoading;
        this.previewError = previewError;
        this.previewInfo = previewInfo;
        this.viewAvatar = viewAvatar;
        this.textTitle = textTitle;
        this.textChannelName = textChannelName;
        this.textNowPlaying = textNowPlaying;
        this.progressNowPlaying = progressNowPlaying;
        this.textMessage = textMessage;
        this.progressLoading = progressLoading;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static HomeLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HomeLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static HomeLayoutBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id;
        id = R.id.home_top_nav;
        LinearLayout homeTopNav = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (homeTopNav == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.image_logo;
        ImageView imageLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageLogo == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.nav_tabs;
        LinearLayout navTabs = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (navTabs == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.navTabFirst;
        TextView tabTv = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tabTv == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.navTabSecond;
        TextView tabEsportes = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tabEsportes == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.navTabThird;
        TextView tabFilmes = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tabFilmes == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.navTabFourth;
        TextView tabSeries = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tabSeries == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.navTabFifth;
        TextView tabNovelas = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tabNovelas == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.navTabSixth;
        TextView tabInfantil = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tabInfantil == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.icon_favorites;
        View iconFavorites = ViewBindings.findChildViewById(rootView, id);
        if (iconFavorites == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.icon_search;
        View iconSearch = ViewBindings.findChildViewById(rootView, id);
        if (iconSearch == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.icon_account;
        View iconAccount = ViewBindings.findChildViewById(rootView, id);
        if (iconAccount == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.icon_settings;
        View iconSettings = ViewBindings.findChildViewById(rootView, id);
        if (iconSettings == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.icon_adult;
        FrameLayout iconAdult = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (iconAdult == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_adult_badge;
        TextView textAdultBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textAdultBadge == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.content_row;
        LinearLayout contentRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (contentRow == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.panel_left;
        View panelLeft = ViewBindings.findChildViewById(rootView, id);
        if (panelLeft == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.layout_columns;
        LinearLayout layoutColumns = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (layoutColumns == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.page_categories;
        View pageCategories = ViewBindings.findChildViewById(rootView, id);
        if (pageCategories == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_group_title;
        TextView textGroupTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textGroupTitle == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.recycler_groups;
        RecyclerView recyclerGroups = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerGroups == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.page_channels;
        View pageChannels = ViewBindings.findChildViewById(rootView, id);
        if (pageChannels == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.button_channels_back;
        View buttonChannelsBack = ViewBindings.findChildViewById(rootView, id);
        if (buttonChannelsBack == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_channel_count;
        TextView textChannelCount = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textChannelCount == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.recycler_channels;
        RecyclerView recyclerChannels = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerChannels == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.page_panel;
        View pagePanel = ViewBindings.findChildViewById(rootView, id);
        if (pagePanel == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.button_panel_back;
        View buttonPanelBack = ViewBindings.findChildViewById(rootView, id);
        if (buttonPanelBack == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_panel_title;
        TextView textPanelTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textPanelTitle == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.recycler_panel;
        RecyclerView recyclerPanel = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerPanel == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.home_divider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.panel_right;
        View panelRight = ViewBindings.findChildViewById(rootView, id);
        if (panelRight == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_frame;
        View previewFrame = ViewBindings.findChildViewById(rootView, id);
        if (previewFrame == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_player_view;
        PlayerView previewPlayerView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
        if (previewPlayerView == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_backdrop;
        ImageView previewBackdrop = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (previewBackdrop == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_backdrop_scrim;
        View previewBackdropScrim = ViewBindings.findChildViewById(rootView, id);
        if (previewBackdropScrim == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_logo;
        ImageView previewLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (previewLogo == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_overlay;
        View previewOverlay = ViewBindings.findChildViewById(rootView, id);
        if (previewOverlay == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_idle;
        View previewIdle = ViewBindings.findChildViewById(rootView, id);
        if (previewIdle == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_loading;
        View previewLoading = ViewBindings.findChildViewById(rootView, id);
        if (previewLoading == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_error;
        TextView previewError = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (previewError == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.preview_info;
        View previewInfo = ViewBindings.findChildViewById(rootView, id);
        if (previewInfo == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.view_avatar;
        View viewAvatar = ViewBindings.findChildViewById(rootView, id);
        if (viewAvatar == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_title;
        TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textTitle == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_channel_name;
        TextView textChannelName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textChannelName == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_now_playing;
        TextView textNowPlaying = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textNowPlaying == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.progress_now_playing;
        ProgressBar progressNowPlaying = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (progressNowPlaying == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.text_message;
        TextView textMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textMessage == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.progress_loading;
        ProgressBar progressLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (progressLoading == null) {
            throwMissingId(rootView, id);
        }
        return new HomeLayoutBinding((FrameLayout) rootView, homeTopNav, imageLogo, navTabs, tabTv, tabEsportes, tabFilmes, tabSeries, tabNovelas, tabInfantil, iconFavorites, iconSearch, iconAccount, iconSettings, iconAdult, textAdultBadge, contentRow, panelLeft, layoutColumns, pageCategories, textGroupTitle, recyclerGroups, pageChannels, buttonChannelsBack, textChannelCount, recyclerChannels, pagePanel, buttonPanelBack, textPanelTitle, recyclerPanel, divider, panelRight, previewFrame, previewPlayerView, previewBackdrop, previewBackdropScrim, previewLogo, previewOverlay, previewIdle, previewLoading, previewError, previewInfo, viewAvatar, textTitle, textChannelName, textNowPlaying, progressNowPlaying, textMessage, progressLoading);
    }

    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
