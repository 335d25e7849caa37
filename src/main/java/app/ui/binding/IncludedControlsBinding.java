/*
 * Wraps the inflated top navigation bar so callers reach its logo, tab labels and icon buttons
 * through typed final fields instead of repeated id lookups. inflate creates the view tree from
 * the top_nav layout and hands it to bind, which resolves each child by id and builds one
 * immutable instance; bind can also be called on a tree that other code inflated. Any missing
 * child aborts binding with an exception, so a returned binding never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds top_nav, the top navigation bar included by the content screens: logo, the six content tabs (in navTabs), the four icon buttons and the adult icon with its 18+ badge.
 */
public final class IncludedControlsBinding {
    /**
     * Exposed only through getRoot; bind casts the passed view to LinearLayout as its last step,
     * so a root of another class fails with ClassCastException only after all child lookups have
     * succeeded.
     */
    private final LinearLayout root;
    public final ImageView imageLogo;
    public final LinearLayout navTabs;
    /**
     * The tab field names differ from the ids they are bound from: tabTv comes from navTabFirst,
     * tabEsportes from navTabSecond, and so on in order through tabInfantil from navTabSixth.
     */
    public final TextView tabTv;
    public final TextView tabEsportes;
    public final TextView tabFilmes;
    public final TextView tabSeries;
    public final TextView tabNovelas;
    public final TextView tabInfantil;
    /**
     * The four icon buttons are typed as plain View, so bind does no cast for them and callers get
     * only View methods.
     */
    public final View iconFavorites;
    public final View iconSearch;
    public final View iconAccount;
    public final View iconSettings;
    /**
     * iconAdult is cast to FrameLayout, and adultBadge is looked up from the whole tree on its
     * own, not from inside iconAdult.
     */
    public final FrameLayout iconAdult;
    public final TextView adultBadge;

    private IncludedControlsBinding(LinearLayout root, ImageView imageLogo, LinearLayout navTabs, TextView tabTv, TextView tabEsportes, TextView tabFilmes, TextView tabSeries, TextView tabNovelas, TextView tabInfantil, View iconFavorites, View iconSearch, View iconAccount, View iconSettings, FrameLayout iconAdult, TextView adultBadge) {
        this.root = root;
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
        this.adultBadge = adultBadge;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static IncludedControlsBinding inflate(LayoutInflater inflater) {
        // A null parent means the root gets no layout params from a container and is never
        // attached; use the three-argument form when a parent is known.
        return inflate(inflater, null, false);
    }

    public static IncludedControlsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false: the parent only lets the inflater build layout params for
        // the root, and attaching is done by hand below so the returned view is the layout root
        // rather than the parent.
        View root = inflater.inflate(R.layout.top_nav, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, and then parent must be non-null or addView
            // throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static IncludedControlsBinding bind(View rootView) {
        // Rejects a null tree up front with the message rootView, before any resource lookup.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // id is reused for every lookup so that, when one fails, throwMissingId receives the id of
        // the view that was not found.
        int id;
        id = R.id.image_logo;
        // ViewBindings.findChildViewById searches the children of rootView, not rootView itself; a
        // view with this id but another class fails the cast with ClassCastException rather than
        // the missing-view error.
        ImageView imageLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageLogo == null) {
            // throwMissingId always throws, so execution never continues past here with a null;
            // the same holds for every check below.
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
        id = R.id.adult_badge;
        TextView adultBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (adultBadge == null) {
            throwMissingId(rootView, id);
        }
        // Reached only when all fourteen lookups found a view.
        return new IncludedControlsBinding((LinearLayout) rootView, imageLogo, navTabs, tabTv, tabEsportes, tabFilmes, tabSeries, tabNovelas, tabInfantil, iconFavorites, iconSearch, iconAccount, iconSettings, iconAdult, adultBadge);
    }

    private static void throwMissingId(View rootView, int id) {
        // getResourceName turns the numeric id into its package:type/entry name so the message
        // names the view; an id unknown to the resources throws Resources.NotFoundException
        // instead.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
