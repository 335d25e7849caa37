/*
 * Fills the profile screen from the account data held in SessionHolder: end date with a days-left
 * badge, status, user name, account kind, start and registration dates, and the live and VOD
 * chips. refreshAll rebinds every view and runs in onCreate, in onResume and after the recharge
 * dialog reports back through RefreshCallback. The buttons open the recharge dialog, pairing
 * (camera scan or a dialog whose LogoutCallback leads to the splash screen) and support. binding
 * must be inflated in onCreate before any bind method runs.
 */
package com.obmeno.tv.ui.account;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.layout.DeviceUtils;
import app.layout.ImmersiveActivity;

import com.obmeno.tv.R;

import app.ui.binding.ActivityProfileBinding;

import support.SupportDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmeno.tv.network.AccountKind;
import com.obmeno.tv.network.AuthResponse;
import com.obmeno.tv.network.AuthService;
import com.obmeno.tv.network.AuthUser;
import com.obmeno.tv.network.SessionHolder;
import com.obmeno.tv.ui.pairing.PairingDialog;
import com.obmeno.tv.ui.pairing.ScanPairActivity;
import com.obmeno.tv.ui.splash.SplashActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

// Tela Perfil/Ajustes: mostra os dados da conta da sessao atual (validade, status,
// tipo de conta e servicos liberados).
public final class ProfileActivity extends ImmersiveActivity {
    /**
     * Holds the format builders used by the static initializers below and the start(context) entry
     * point.
     */
    public static final Factory FACTORY = new Factory(null);
    /**
     * Parsers tried in this order by parseDate, and the first success wins.
     * SimpleDateFormat.parse(String) accepts a matching prefix and ignores trailing text, so the
     * longer patterns must come first or the date-only pattern would take every input and drop its
     * time. The two patterns ending in a literal 'Z' are read as UTC; the other three use the
     * device's default time zone.
     */
    private static final List<SimpleDateFormat> DATE_PARSERS = CollectionsKt.listOf(new SimpleDateFormat[]{Factory.utcFormat(FACTORY, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), Factory.utcFormat(FACTORY, "yyyy-MM-dd'T'HH:mm:ss'Z'"), Factory.localFormat(FACTORY, "yyyy-MM-dd HH:mm:ss"), Factory.localFormat(FACTORY, "yyyy-MM-dd'T'HH:mm:ss"), Factory.localFormat(FACTORY, "yyyy-MM-dd")});
    /**
     * Display format day/month/year; it has no explicit time zone, so it formats in the device's
     * default zone.
     */
    private static final SimpleDateFormat DATE_FORMAT_BR = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
    /**
     * Set once in onCreate; every access checks for null and throws if a view is touched before
     * inflation.
     */
    private ActivityProfileBinding binding;

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static access to the private builder, so the static field initializers can call it
         * through FACTORY.
         */
        public static final SimpleDateFormat utcFormat(Factory factory, String pattern) {
            return factory.buildUtcFormat(pattern);
        }

        public static final SimpleDateFormat localFormat(Factory factory, String pattern) {
            return factory.buildLocalFormat(pattern);
        }

        /**
         * Used for timestamps whose trailing 'Z' is matched as literal text, so the UTC zone has
         * to be set by hand for the instant to come out right.
         */
        private final SimpleDateFormat buildUtcFormat(String str) {
            SimpleDateFormat sdf = new SimpleDateFormat(str, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf;
        }

        /**
         * No zone set, so parsed values are taken as local device time.
         */
        private final SimpleDateFormat buildLocalFormat(String str) {
            return new SimpleDateFormat(str, Locale.US);
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.startActivity(new Intent(context, ProfileActivity.class));
        }
    }

    /**
     * Static bridges that let RefreshCallback and LogoutCallback, which live outside this class,
     * reach the private refreshAll and goToSplash.
     */
    public static final void refreshFromCallback(ProfileActivity activity) {
        activity.refreshAll();
    }

    public static final void logoutFromCallback(ProfileActivity activity) {
        activity.goToSplash();
    }

    @Override
    public String getTrackingScreen() {
        // Screen name reported to the tracking hook of ImmersiveActivity.
        return "AJUSTES";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding has to exist before setContentView and before refreshAll, which reads its
        // views.
        ActivityProfileBinding activityProfileBindingInflate = ActivityProfileBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(activityProfileBindingInflate, "inflate(...)");
        this.binding = activityProfileBindingInflate;
        ActivityProfileBinding activityProfileBinding = null;
        if (activityProfileBindingInflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBindingInflate = null;
        }
        setContentView(activityProfileBindingInflate.getRoot());
        // Fills every field before the listeners are attached, so the screen never shows empty
        // labels.
        refreshAll();
        ActivityProfileBinding activityProfileBinding2 = this.binding;
        if (activityProfileBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding2 = null;
        }
        activityProfileBinding2.btnRecharge.setOnClickListener(view -> {
            onRechargeClick(this, view);
        });
        ActivityProfileBinding activityProfileBinding3 = this.binding;
        if (activityProfileBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding3 = null;
        }
        activityProfileBinding3.btnPair.setOnClickListener(view -> {
            onPairClick(this, view);
        });
        ActivityProfileBinding activityProfileBinding4 = this.binding;
        if (activityProfileBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding4 = null;
        }
        activityProfileBinding4.btnSupport.setOnClickListener(view -> {
            onSupportClick(this, view);
        });
        ActivityProfileBinding activityProfileBinding5 = this.binding;
        if (activityProfileBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            activityProfileBinding = activityProfileBinding5;
        }
        // Posted to the button's message queue so the focus request runs after the view is laid
        // out; on a remote, focus starts on Recharge.
        activityProfileBinding.btnRecharge.post(() -> {
            focusRecharge(this);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every return to the screen, so session changes made while another screen
        // was on top, such as after pairing by scan, show up here.
        refreshAll();
    }

    /**
     * A null auth response gives a null user and a null service, and each bind method then falls
     * back to its default texts and states.
     */
    private final void refreshAll() {
        SessionHolder sessionHolder = SessionHolder.INSTANCE;
        AuthResponse authResponse = sessionHolder.getAuthResponse();
        AuthUser user = authResponse != null ? authResponse.getUser() : null;
        AuthResponse authResponse2 = sessionHolder.getAuthResponse();
        AuthService service = authResponse2 != null ? authResponse2.getService() : null;
        bindEndTime(user);
        bindUserInfo(user, service);
        bindChips(service);
    }

    private final void bindEndTime(AuthUser user) {
        String stringImpl;
        String string;
        ActivityProfileBinding activityProfileBinding = null;
        // Parsed end date, or null when it is missing, blank or matches no known pattern.
        Date dateParseDate = parseDate(user != null ? user.getEndTime() : null);
        ActivityProfileBinding activityProfileBinding2 = this.binding;
        if (activityProfileBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding2 = null;
        }
        TextView textView = activityProfileBinding2.tvEndTime;
        // Text falls back in three steps: the date formatted as day/month/year, else the raw
        // string if not blank, else not_available.
        if (dateParseDate != null && (string = DATE_FORMAT_BR.format(dateParseDate)) != null) {
            stringImpl = string;
        } else {
            String endTime = user != null ? user.getEndTime() : null;
            if (endTime != null) {
                String str = !StringsKt.isBlank(endTime) ? endTime : null;
                stringImpl = str;
            } else {
                stringImpl = null;
            }
            if (stringImpl == null) {
                stringImpl = getString(R.string.not_available);
            }
        }
        textView.setText(stringImpl);
        ActivityProfileBinding activityProfileBinding3 = this.binding;
        if (activityProfileBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding3 = null;
        }
        // mutate gives this view its own copy of the drawable, so recoloring the badge does not
        // recolor other views that share the same background; a background that is not a
        // GradientDrawable keeps its color.
        Drawable backgroundMutate = activityProfileBinding3.tvDaysLeft.getBackground().mutate();
        GradientDrawable gradientDrawable = backgroundMutate instanceof GradientDrawable ? (GradientDrawable) backgroundMutate : null;
        // With no parseable end date the badge is hidden.
        if (dateParseDate == null) {
            ActivityProfileBinding activityProfileBinding4 = this.binding;
            if (activityProfileBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                activityProfileBinding4 = null;
            }
            activityProfileBinding4.tvDaysLeft.setVisibility(View.GONE);
            return;
        }
        // toDays truncates toward zero: 36 hours left gives 1, 20 hours left gives 0, and 20 hours
        // past the end also gives 0, so the badge shows expired only once a full day has passed.
        long jDays = TimeUnit.MILLISECONDS.toDays(dateParseDate.getTime() - System.currentTimeMillis());
        // Cor do selo: verde (mais de 7 dias), laranja (ate 7 dias ou vence hoje), vermelho (vencido).
        String label;
        Integer color;
        // Boundaries: 0 is expires_today, 1 to 7 days use the warning color, 8 or more use the
        // healthy color, and any negative count shows expired.
        if (jDays >= 0L) {
            if (jDays == 0L) {
                label = getString(R.string.expires_today);
                color = -7192562;
            } else if (jDays > 7L) {
                // The day count is narrowed to int only for the format argument of the string
                // resource.
                label = getString(R.string.days_left, Integer.valueOf((int) jDays));
                color = -15309516;
            } else {
                label = getString(R.string.days_left, Integer.valueOf((int) jDays));
                color = -7192562;
            }
        } else {
            label = getString(R.string.expired);
            color = -6743269;
        }
        // Bundles the chosen label and color so the badge is updated in one place below.
        Pair<String, Integer> labelAndColor = TuplesKt.to(label, color);
        String badgeText = labelAndColor.component1();
        int badgeColor = labelAndColor.component2().intValue();
        ActivityProfileBinding activityProfileBinding5 = this.binding;
        if (activityProfileBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            activityProfileBinding = activityProfileBinding5;
        }
        // Set visible on each bind, since an earlier refresh with no end date may have hidden it.
        activityProfileBinding.tvDaysLeft.setVisibility(View.VISIBLE);
        activityProfileBinding.tvDaysLeft.setText(badgeText);
        if (gradientDrawable != null) {
            gradientDrawable.setColor(badgeColor);
        }
    }

    /**
     * A chip is styled active unless its flag is exactly FALSE: a null service or a null flag
     * counts as enabled.
     */
    private final void bindChips(AuthService service) {
        ActivityProfileBinding activityProfileBinding = this.binding;
        ActivityProfileBinding activityProfileBinding2 = null;
        if (activityProfileBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding = null;
        }
        TextView chipLive = activityProfileBinding.chipLive;
        Intrinsics.checkNotNullExpressionValue(chipLive, "chipLive");
        Boolean enabledLive = service != null ? service.getEnabledLive() : null;
        Boolean bool = Boolean.FALSE;
        styleChip(chipLive, !Intrinsics.areEqual(enabledLive, bool));
        ActivityProfileBinding activityProfileBinding3 = this.binding;
        if (activityProfileBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            activityProfileBinding2 = activityProfileBinding3;
        }
        TextView chipVod = activityProfileBinding2.chipVod;
        Intrinsics.checkNotNullExpressionValue(chipVod, "chipVod");
        styleChip(chipVod, !Intrinsics.areEqual(service != null ? service.getEnabledVod() : null, bool));
    }

    private final void bindUserInfo(AuthUser user, AuthService service) {
        ActivityProfileBinding activityProfileBinding = this.binding;
        if (activityProfileBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding = null;
        }
        TextView textView = activityProfileBinding.tvStatus;
        Integer userStatus = user != null ? user.getUserStatus() : null;
        // Active only when userStatus is 1; null or any other value shows inactive.
        textView.setText(getString((userStatus != null && userStatus.intValue() == 1) ? R.string.status_active : R.string.status_inactive));
        ActivityProfileBinding activityProfileBinding2 = this.binding;
        if (activityProfileBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding2 = null;
        }
        TextView textView2 = activityProfileBinding2.tvUsername;
        // Nome da conta; vazio cai no usuario da sessao e, por fim, no texto padrao.
        String userName = user != null ? user.getUserName() : null;
        if (userName != null && StringsKt.isBlank(userName)) {
            userName = null;
        }
        if (userName == null) {
            SessionHolder sessionHolder = SessionHolder.INSTANCE;
            userName = sessionHolder.getUsername();
            if (userName == null || StringsKt.isBlank(userName)) {
                userName = null;
            }
            if (userName == null) {
                userName = getString(R.string.not_available);
            }
        }
        textView2.setText(userName);
        // Account kind does not come from the session data but from AccountKind.isDemo for this
        // context.
        bindAccountKind();
        ActivityProfileBinding activityProfileBinding3 = this.binding;
        if (activityProfileBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding3 = null;
        }
        // Start and registration dates use the same fallback as the end date: formatted date, raw
        // text, then not_available.
        activityProfileBinding3.tvStartTime.setText(formatDate(user != null ? user.getStartTime() : null));
        ActivityProfileBinding activityProfileBinding4 = this.binding;
        if (activityProfileBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding4 = null;
        }
        activityProfileBinding4.tvRegTime.setText(formatDate(user != null ? user.getRegTime() : null));
    }

    /**
     * Demo accounts get the demo label and no icon; any other account gets the paid label, its
     * color and a start icon.
     */
    private final void bindAccountKind() {
        ActivityProfileBinding activityProfileBinding = null;
        if (AccountKind.INSTANCE.isDemo(this)) {
            ActivityProfileBinding activityProfileBinding2 = this.binding;
            if (activityProfileBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                activityProfileBinding2 = null;
            }
            activityProfileBinding2.tvAccountKind.setText(R.string.account_demo);
            ActivityProfileBinding activityProfileBinding3 = this.binding;
            if (activityProfileBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                activityProfileBinding3 = null;
            }
            activityProfileBinding3.tvAccountKind.setTextColor(-657931);
            ActivityProfileBinding activityProfileBinding4 = this.binding;
            if (activityProfileBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                activityProfileBinding = activityProfileBinding4;
            }
            // All four drawables are cleared, so a paid icon set on an earlier refresh does not
            // stay next to the demo label.
            activityProfileBinding.tvAccountKind.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            return;
        }
        ActivityProfileBinding activityProfileBinding5 = this.binding;
        if (activityProfileBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding5 = null;
        }
        activityProfileBinding5.tvAccountKind.setText(R.string.account_paid);
        ActivityProfileBinding activityProfileBinding6 = this.binding;
        if (activityProfileBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding6 = null;
        }
        activityProfileBinding6.tvAccountKind.setTextColor(-14009);
        ActivityProfileBinding activityProfileBinding7 = this.binding;
        if (activityProfileBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            activityProfileBinding = activityProfileBinding7;
        }
        activityProfileBinding.tvAccountKind.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_paid, 0, 0, 0);
    }

    /**
     * Returns day/month/year when the text parses, the raw text when it does not parse but is not
     * blank, and not_available for null or blank input.
     */
    private final String formatDate(String str) {
        String stringImpl;
        Date dateParseDate = parseDate(str);
        if (dateParseDate == null || (stringImpl = DATE_FORMAT_BR.format(dateParseDate)) == null) {
            if (str != null) {
                stringImpl = !StringsKt.isBlank(str) ? str : null;
            } else {
                stringImpl = null;
            }
        }
        if (stringImpl != null) {
            return stringImpl;
        }
        String string = getString(R.string.not_available);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    // Tenta cada formato conhecido, na ordem; o primeiro que parsear vence.
    private final Date parseDate(String str) {
        // Null or blank input skips parsing entirely.
        if (str == null || StringsKt.isBlank(str)) {
            return null;
        }
        Iterator<SimpleDateFormat> it = DATE_PARSERS.iterator();
        while (it.hasNext()) {
            DateFormat format = it.next();
            try {
                // Input is trimmed before each attempt; a ParseException, or any other Throwable,
                // moves on to the next pattern.
                return format.parse(StringsKt.trim(str).toString());
            } catch (Throwable unused) {
                // formato nao casou: tenta o proximo
            }
        }
        // Reached only when no pattern matched.
        return null;
    }

    private static final void onRechargeClick(ProfileActivity profileActivity, View view) {
        // RefreshCallback rebinds the whole screen when the dialog reports back, whatever Boolean
        // it passes.
        RechargeCodeDialog.Companion.show(profileActivity, new RefreshCallback(profileActivity));
    }

    private static final void onPairClick(ProfileActivity profileActivity, View view) {
        // Without a camera, pairing goes through a dialog whose callback returns to the splash
        // screen; with a camera, the scan screen opens and this screen stays on the stack.
        if (!DeviceUtils.hasCamera(profileActivity)) {
            PairingDialog.Launcher.show(profileActivity, new LogoutCallback(profileActivity));
        } else {
            profileActivity.startActivity(ScanPairActivity.Companion.createIntent(profileActivity));
        }
    }

    private static final void onSupportClick(ProfileActivity profileActivity, View view) {
        // The support dialog takes only this activity and reports nothing back.
        SupportDialog.Companion.show(profileActivity);
    }

    private static final void focusRecharge(ProfileActivity profileActivity) {
        // Same null check as elsewhere; this runs from the posted task queued in onCreate.
        ActivityProfileBinding activityProfileBinding = profileActivity.binding;
        if (activityProfileBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityProfileBinding = null;
        }
        activityProfileBinding.btnRecharge.requestFocus();
    }

    private final void goToSplash() {
        // A splash intent built with the extra flag argument set to true, then launch flags are
        // added; finish removes this screen as well.
        Intent intentCreateIntent = SplashActivity.Companion.createIntent(this, true);
        intentCreateIntent.addFlags(268468224);
        startActivity(intentCreateIntent);
        finish();
    }

    // Ativo: fundo verde escuro e texto verde; inativo: fundo e texto cinza.
    private final void styleChip(TextView textView, boolean active) {
        // Mutated so each chip gets its own background state; without a GradientDrawable only the
        // text color changes.
        Drawable backgroundMutate = textView.getBackground().mutate();
        GradientDrawable gradientDrawable = backgroundMutate instanceof GradientDrawable ? (GradientDrawable) backgroundMutate : null;
        int textColor;
        if (active) {
            if (gradientDrawable != null) {
                gradientDrawable.setColor(-15452897);
            }
            textColor = -11870592;
        } else {
            if (gradientDrawable != null) {
                gradientDrawable.setColor(-15329770);
            }
            textColor = -11908534;
        }
        textView.setTextColor(textColor);
    }
}
