/*
 * Sets up the navigation bar shared by each screen and sends its taps to other activities. bind is
 * the entry point: it styles the 18+ badge, marks the active tab, attaches the click listeners,
 * shows or hides the adult icon and adds focus scaling, then hands the binding to ScreenLayout.
 * The listeners capture the NavTab passed in, so tapping the current section does nothing. Tab
 * switches replace the current activity, while the icons open on top of it.
 */
package app.layout;

import app.ui.binding.IncludedControlsBinding;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.pin.PinEntryDialog;
import app.security.AdultContentChecker;

import com.obmeno.tv.ui.account.ProfileActivity;
import com.obmeno.tv.ui.favorites.FavoritesActivity;
import com.obmeno.tv.ui.home.HomeActivity;
import com.obmeno.tv.ui.kids.KidsActivity;
import com.obmeno.tv.ui.novelas.NovelasActivity;
import com.obmeno.tv.ui.search.SearchActivity;
import com.obmeno.tv.ui.settings.SettingsActivity;
import com.obmeno.tv.ui.sports.GamesActivity;
import com.obmeno.tv.ui.vod.VodBrowseActivity;

/**
 * Stateless singleton whose single instance exists so the static click handlers can reach the
 * instance method goHome.
 */
public final class NavBarController {

    public static final NavBarController INSTANCE = new NavBarController();

    private NavBarController() {}

    // ── Nav tab identifiers ────────────────────────────────────────────────

    public enum NavTab {
        /**
         * NONE is for screens without a matching tab: selectTab and focusActiveTab then leave
         * every tab untouched, and openSearch passes no content type.
         */
        TV, ESPORTES, FILMES, SERIES, NOVELAS, INFANTIL, NONE
    }

    // ── Public API ─────────────────────────────────────────────────────────

    /**
     * Wire up the navigation bar: badge text, tab highlight, click listeners, focus effects.
     * Also applies the nav layout.
     *
     * @param activity  host activity (used for navigation & dialogs)
     * @param nav       nav bar binding
     * @param active    which tab to mark selected/highlighted
     */
    public static void bind(Activity activity,
                           IncludedControlsBinding nav,
                           NavTab active) {

        // 18+ badge with colour spans
        TextView adultBadge = nav.adultBadge;
        // Spans cover half-open ranges: [0,2) colours "18" and [2,3) colours "+", so the text must
        // stay exactly three characters for these indices to be valid.
        SpannableStringBuilder sb = new SpannableStringBuilder("18+");
        sb.setSpan(new ForegroundColorSpan(0xFFE60000), 0, 2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xFF111111), 2, 3, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        adultBadge.setText(sb);

        // Tab highlight
        selectTab(nav, active);

        // Tab click listeners
        nav.tabTv      .setOnClickListener(v -> openTv(active, activity, v));
        nav.tabEsportes.setOnClickListener(v -> openSports(active, activity, v));
        nav.tabFilmes  .setOnClickListener(v -> openMovies(active, activity, v));
        nav.tabSeries  .setOnClickListener(v -> openSeries(active, activity, v));
        nav.tabNovelas .setOnClickListener(v -> openNovelas(active, activity, v));
        nav.tabInfantil.setOnClickListener(v -> openKids(active, activity, v));
        nav.iconFavorites.setOnClickListener(v -> openFavorites(activity, v));
        nav.iconSearch  .setOnClickListener(v -> openSearch(active, activity, v));
        nav.iconAccount .setOnClickListener(v -> openProfile(activity, v));
        nav.iconSettings.setOnClickListener(v -> openSettings(activity, v));
        // The adult icon opens a PIN prompt whose callback is an AdultLauncher, rather than
        // starting AdultActivity directly.
        nav.iconAdult  .setOnClickListener(v -> showAdultDialog(activity, v));

        // Adult icon visibility
        FrameLayout iconAdult = nav.iconAdult;
        updateAdultIcon(activity, iconAdult);

        // Focus scale effects
        TextView t1 = nav.tabTv;
        TextView t2 = nav.tabEsportes;
        TextView t3 = nav.tabFilmes;
        TextView t4 = nav.tabSeries;
        TextView t5 = nav.tabNovelas;
        TextView t6 = nav.tabInfantil;
        // Only the six section tabs get the focus animation; the icon buttons keep their default
        // focus look.
        attachFocusEffects(t1, t2, t3, t4, t5, t6);

        // Apply nav layout
        ScreenLayout.INSTANCE.applyNavLayout(activity, nav);
    }

    /** Show or hide the adult icon depending on whether adult content is enabled. */
    public static void updateAdultIcon(Activity activity, View iconAdult) {
        // GONE rather than INVISIBLE removes the icon from layout, so neighbouring icons close the
        // gap.
        iconAdult.setVisibility(AdultContentChecker.INSTANCE.isEnabled(activity) ? View.VISIBLE : View.GONE);
    }

    // Requests focus on the active tab once its view has been laid out
    public static void focusActiveTab(IncludedControlsBinding nav, NavTab active) {
        TextView target = null;
        switch (active) {
            case TV:       target = nav.tabTv;        break;
            case ESPORTES: target = nav.tabEsportes;  break;
            case FILMES:   target = nav.tabFilmes;    break;
            case SERIES:   target = nav.tabSeries;    break;
            case NOVELAS:  target = nav.tabNovelas;   break;
            case INFANTIL: target = nav.tabInfantil;  break;
            case NONE:     break;
        }
        if (target != null) {
            TextView t = target;
            // Posting queues the request behind pending layout work. The effectively final copy t
            // is needed because target is reassigned in the switch, so the lambda cannot capture
            // it.
            target.post(() -> requestFocusOn(t));
        }
    }

    // ── Navigation ─────────────────────────────────────────────────────────

    private void goHome(Activity activity) {
        // CLEAR_TOP|SINGLE_TOP routes to any existing HomeActivity instead of spawning a second one
        activity.startActivity(
                new Intent(activity, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("focus_content", true));
        // Zero animation resources disable the transition, so returning home looks like an
        // in-place switch.
        activity.overridePendingTransition(0, 0);
    }

    // ── Tab highlight ──────────────────────────────────────────────────────

    private static void selectTab(IncludedControlsBinding nav, NavTab active) {
        TextView target = null;
        switch (active) {
            case TV:       target = nav.tabTv;        break;
            case ESPORTES: target = nav.tabEsportes;  break;
            case FILMES:   target = nav.tabFilmes;    break;
            case SERIES:   target = nav.tabSeries;    break;
            case NOVELAS:  target = nav.tabNovelas;   break;
            case INFANTIL: target = nav.tabInfantil;  break;
            case NONE:     break;
        }
        // Only the active tab is set selected and none is cleared here, so this depends on the
        // tabs starting unselected, as on a freshly inflated bar.
        if (target != null) target.setSelected(true);
    }

    // ── Tab open methods ───────────────────────────────────────────────────

    private static void openTv(NavTab active, Activity activity, View v) {
        // Tapping TV while already on TV is ignored; otherwise goHome reuses the home screen and
        // the current activity is not finished.
        if (active != NavTab.TV) INSTANCE.goHome(activity);
    }

    private static void openSports(NavTab active, Activity activity, View v) {
        // Each section switch has the same steps. It starts the target and suppresses the opening
        // animation. It then finishes this activity so sections do not pile up on the back stack,
        // and suppresses the closing animation that finish triggers.
        if (active != NavTab.ESPORTES) {
            GamesActivity.Companion.launch(activity);
            activity.overridePendingTransition(0, 0);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private static void openMovies(NavTab active, Activity activity, View v) {
        if (active != NavTab.FILMES) {
            VodBrowseActivity.Companion.launch(activity, "FILMES");
            activity.overridePendingTransition(0, 0);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private static void openSeries(NavTab active, Activity activity, View v) {
        if (active != NavTab.SERIES) {
            VodBrowseActivity.Companion.launch(activity, "SÉRIES");
            activity.overridePendingTransition(0, 0);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private static void openNovelas(NavTab active, Activity activity, View v) {
        if (active != NavTab.NOVELAS) {
            NovelasActivity.Companion.launch(activity);
            activity.overridePendingTransition(0, 0);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private static void openKids(NavTab active, Activity activity, View v) {
        if (active != NavTab.INFANTIL) {
            KidsActivity.Companion.start(activity);
            activity.overridePendingTransition(0, 0);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private static void openFavorites(Activity activity, View v) {
        // Favorites, search, profile and settings open on top of the current screen without
        // finishing it or disabling the animation, so Back returns here.
        FavoritesActivity.Companion.start(activity);
    }

    private static void openSearch(NavTab active, Activity activity, View v) {
        // Null stays for TV, ESPORTES, INFANTIL and NONE, which have no case below. For example,
        // on the SERIES tab search starts with "SÉRIES", and on the TV tab with null.
        String contentType = null;
        switch (active) {
            case FILMES:  contentType = "FILMES";  break;
            case SERIES:  contentType = "SÉRIES";  break;
            case NOVELAS: contentType = "NOVELAS"; break;
        }
        SearchActivity.Companion.start(activity, contentType);
    }

    private static void openProfile(Activity activity, View v) {
        ProfileActivity.FACTORY.start(activity);
    }

    private static void openSettings(Activity activity, View v) {
        SettingsActivity.Companion.start(activity);
    }

    // ── Adult dialog ───────────────────────────────────────────────────────

    private static void showAdultDialog(Activity activity, View v) {
        // The dialog receives the launcher rather than starting AdultActivity itself;
        // PinEntryDialog decides when the function is invoked.
        new PinEntryDialog(activity, new AdultLauncher(activity)).show();
    }


    // ── Focus effects ──────────────────────────────────────────────────────

    public static void attachFocusEffects(View... tabs) {
        // Any existing focus listener on each view is replaced, since a View holds a single
        // OnFocusChangeListener.
        for (View tab : tabs) {
            tab.setOnFocusChangeListener((view, hasFocus) -> {
                if (tab instanceof TextView) {
                    TextView tv = (TextView) tab;
                    // Radius 14 draws a glow around the focused text with zero offset; radius 0
                    // clears the shadow layer.
                    tv.setShadowLayer(hasFocus ? 14f : 0f, 0f, 0f, 0xCCFFC947);
                }
                // Gaining focus animates the scale from 1.0 to 1.15 (15% larger) over 140 ms, and
                // losing focus animates it back. A new animation on the same properties replaces
                // one still running.
                float s = hasFocus ? 1.15f : 1.0f;
                tab.animate()
                        .scaleX(s).scaleY(s)
                        .setDuration(140)
                        .start();
            });
        }
    }

    private static void requestFocusOn(TextView target) {
        target.requestFocus();
    }

}
