/*
 * Shows an available update and drives its download and install through AppUpdater, acting as the
 * UpdateListener for its callbacks. The action button first starts the download. resetUi then
 * switches to a progress view, and the callbacks move the screen through downloading, verifying,
 * installing, a permission prompt, or an error with a retry button. showAction swaps the action
 * button's text and click handler for each prompt. awaitingPermission links the permission prompt
 * to onWindowFocusChanged, which completes the install when the user returns from settings with
 * permission granted.
 */
package app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.layout.DeviceUtils;
import app.layout.FullscreenDialog;
import app.resources.ColorResIds;
import app.ui.binding.UpdateDialogBinding;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Arrays;

public final class UpdateDialog extends FullscreenDialog implements AppUpdater.UpdateListener {
    private final String versionName;
    private final String changelog;
    /**
     * When true, the cancel button stays hidden and the dialog is never cancelable. When false,
     * the dialog is cancelable except while a download runs.
     */
    private final boolean mandatory;
    private final String apkUrl;
    /**
     * May be null. It is passed unchanged to both the post-download verification and any later
     * install attempt.
     */
    private final String apkSha256;

    /**
     * Set in onCreate. Every access checks for null and throws if a method runs before onCreate.
     */
    private UpdateDialogBinding binding;
    /**
     * True only while the permission prompt is up. onPermissionNeeded sets it, and resetUi,
     * onInstallStarted and onError clear it.
     */
    private boolean awaitingPermission;

    /**
     * Only stores the values. Views are built in onCreate when the dialog is first shown.
     */
    public UpdateDialog(Context context, String versionName, String changelog, boolean mandatory, String apkUrl, String apkSha256) {
        super(context, 0, 2, null);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(apkUrl, "apkUrl");
        this.versionName = versionName;
        this.changelog = changelog;
        this.mandatory = mandatory;
        this.apkUrl = apkUrl;
        this.apkSha256 = apkSha256;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UpdateDialogBinding inflate = UpdateDialogBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.binding = inflate;
        UpdateDialogBinding binding = null;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        Window window2 = getWindow();
        if (window2 != null) {
            DeviceUtils deviceUtils = DeviceUtils.instance;
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            // Width comes from DeviceUtils.getScaledWidth with a factor of 0.42 of this context.
            window2.setLayout(deviceUtils.getScaledWidth(context, 0.42d), -2);
        }
        // Back presses and outside taps can dismiss only an optional update.
        setCancelable(!this.mandatory);
        String str = this.versionName;
        // A null or blank version name hides the version line instead of showing a format string
        // with nothing in it.
        if (str == null || StringsKt.isBlank(str)) {
            UpdateDialogBinding binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.versionText.setVisibility(View.GONE);
        } else {
            UpdateDialogBinding binding3 = this.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding3 = null;
            }
            binding3.versionText.setText(getContext().getString(ColorResIds.versionFormat, this.versionName));
            UpdateDialogBinding binding4 = this.binding;
            if (binding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding4 = null;
            }
            binding4.versionText.setVisibility(View.VISIBLE);
        }
        String str2 = this.changelog;
        // A null or blank changelog hides its view, so the dialog shows only the title and
        // buttons.
        if (str2 == null || StringsKt.isBlank(str2)) {
            UpdateDialogBinding binding5 = this.binding;
            if (binding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding5 = null;
            }
            binding5.changelogText.setVisibility(View.GONE);
        } else {
            UpdateDialogBinding binding6 = this.binding;
            if (binding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding6 = null;
            }
            binding6.changelogText.setText(this.changelog);
            UpdateDialogBinding binding7 = this.binding;
            if (binding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding7 = null;
            }
            binding7.changelogText.setVisibility(View.VISIBLE);
        }
        UpdateDialogBinding binding8 = this.binding;
        if (binding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding8 = null;
        }
        // For mandatory updates the cancel button is hidden, which leaves the action button as the
        // only control.
        binding8.cancelButton.setVisibility(this.mandatory ? View.GONE : View.VISIBLE);
        UpdateDialogBinding binding9 = this.binding;
        if (binding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding9 = null;
        }
        binding9.cancelButton.setOnClickListener(view -> dismissOnClick(this, view));
        UpdateDialogBinding binding10 = this.binding;
        if (binding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding10 = null;
        }
        // The initial action starts the download. showAction later replaces this handler for the
        // retry and allow-install prompts.
        binding10.actionButton.setOnClickListener(view -> retryDownloadOnClick(this, view));
        UpdateDialogBinding binding11 = this.binding;
        if (binding11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            binding = binding11;
        }
        // Focus starts on the action button, so the first key press triggers it without moving
        // focus.
        binding.actionButton.requestFocus();
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // Returning from the install-permission settings screen: install if permission is now granted
        if (z && this.awaitingPermission) {
            AppUpdater appUpdater = AppUpdater.instance;
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            // If permission is still missing, nothing changes and the allow-install prompt stays
            // up, so the user can open settings again. If permission is granted, installDownloaded
            // re-verifies the file before installing, so a file that is gone or fails the check
            // ends in onError.
            if (appUpdater.canInstallPackages(context)) {
                Context context2 = getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
                appUpdater.installDownloaded(context2, this.apkSha256, this);
            }
        }
    }

    /**
     * Prepares the view for a new download. The dialog becomes non-cancelable, even for optional
     * updates, until onPermissionNeeded or onError restores it. The action area is hidden, and the
     * bar restarts at 0 % in determinate mode with empty detail text.
     */
    private final void resetUi() {
        setCancelable(false);
        this.awaitingPermission = false;
        UpdateDialogBinding updateDialogBinding = this.binding;
        if (updateDialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding = null;
        }
        // The changelog is not shown again after this. Later prompts reuse only the title, the
        // bar, the detail text and the action area.
        updateDialogBinding.changelogText.setVisibility(View.GONE);
        UpdateDialogBinding updateDialogBinding2 = this.binding;
        if (updateDialogBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding2 = null;
        }
        updateDialogBinding2.actionContainer.setVisibility(View.GONE);
        UpdateDialogBinding updateDialogBinding3 = this.binding;
        if (updateDialogBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding3 = null;
        }
        updateDialogBinding3.progressContainer.setVisibility(View.VISIBLE);
        UpdateDialogBinding updateDialogBinding4 = this.binding;
        if (updateDialogBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding4 = null;
        }
        updateDialogBinding4.titleText.setText(ColorResIds.downloading);
        UpdateDialogBinding updateDialogBinding5 = this.binding;
        if (updateDialogBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding5 = null;
        }
        updateDialogBinding5.progressBar.setIndeterminate(false);
        UpdateDialogBinding updateDialogBinding6 = this.binding;
        if (updateDialogBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding6 = null;
        }
        updateDialogBinding6.progressBar.setProgress(0);
        UpdateDialogBinding updateDialogBinding7 = this.binding;
        if (updateDialogBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding7 = null;
        }
        updateDialogBinding7.detailText.setText("");
    }

    private static final void dismissOnClick(UpdateDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.dismiss();
    }

    /**
     * Handler wired to the action button in onCreate, so the first click starts the first
     * download.
     */
    private static final void retryDownloadOnClick(UpdateDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.startDownload();
    }

    /**
     * Action behind the allow-install prompt.
     */
    private static final void retryInstall(UpdateDialog dialog) {
        dialog.installOrRequestPermission();
    }

    /**
     * Action behind the retry prompt. It restarts the whole download rather than reusing any file
     * on disk.
     */
    private static final void retryDownload(UpdateDialog dialog) {
        dialog.startDownload();
    }

    /**
     * Adapts the Kotlin Function0 given to showAction into a click handler.
     */
    private static final void invokeAction(Function0<Unit> callback, View view) {
        Intrinsics.checkNotNullParameter(callback, "$action");
        callback.invoke();
    }

    /**
     * Runs 1500 ms after onInstallStarted. The isShowing check skips dismiss when the dialog has
     * already been closed.
     */
    private static final void dismissIfShowing(UpdateDialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * If permission is present now, installs the downloaded file at once. Otherwise it opens the
     * install settings and leaves awaitingPermission set, so onWindowFocusChanged finishes the
     * install when the user comes back. Below API 26 canInstallPackages is always true, so the
     * settings branch is reached only on newer devices.
     */
    private final void installOrRequestPermission() {
        AppUpdater appUpdater = AppUpdater.instance;
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        if (appUpdater.canInstallPackages(context)) {
            Context context2 = getContext();
            Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
            appUpdater.installDownloaded(context2, this.apkSha256, this);
            return;
        }
        Context context3 = getContext();
        Intrinsics.checkNotNullExpressionValue(context3, "getContext(...)");
        appUpdater.openInstallSettings(context3);
    }

    /**
     * Shows the action area with the given string resource and makes callback the action button's
     * only click handler, replacing the previous one. Cancel visibility again follows the
     * mandatory flag, and focus moves back to the action button.
     */
    private final void showAction(int i, Function0<Unit> callback) {
        UpdateDialogBinding updateDialogBinding = this.binding;
        if (updateDialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding = null;
        }
        updateDialogBinding.actionContainer.setVisibility(View.VISIBLE);
        UpdateDialogBinding updateDialogBinding2 = this.binding;
        if (updateDialogBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding2 = null;
        }
        updateDialogBinding2.cancelButton.setVisibility(this.mandatory ? View.GONE : View.VISIBLE);
        UpdateDialogBinding updateDialogBinding3 = this.binding;
        if (updateDialogBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding3 = null;
        }
        updateDialogBinding3.actionButton.setText(i);
        UpdateDialogBinding updateDialogBinding4 = this.binding;
        if (updateDialogBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding4 = null;
        }
        updateDialogBinding4.actionButton.setOnClickListener(view -> invokeAction(callback, view));
        UpdateDialogBinding updateDialogBinding5 = this.binding;
        if (updateDialogBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding5 = null;
        }
        updateDialogBinding5.actionButton.requestFocus();
    }

    /**
     * Resets the view before calling AppUpdater, so the progress container is already visible when
     * the first posted progress callback arrives.
     */
    private final void startDownload() {
        resetUi();
        AppUpdater appUpdater = AppUpdater.instance;
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        appUpdater.startDownload(context, this.apkUrl, this.apkSha256, this.versionName, this);
    }

    /**
     * Reached after a verified download when the app may not install packages. It shows a full
     * bar, the permission title and an allow-install action. It sets awaitingPermission so a later
     * focus return can finish the install. It returns early once the dialog is no longer showing,
     * as the other callbacks do, so a late callback after dismissal touches no views.
     */
    @Override
    public void onPermissionNeeded() {
        if (!isShowing()) {
            return;
        }
        this.awaitingPermission = true;
        // Cancelability comes back here because resetUi turned it off for the download.
        setCancelable(!this.mandatory);
        UpdateDialogBinding updateDialogBinding = this.binding;
        if (updateDialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding = null;
        }
        updateDialogBinding.progressContainer.setVisibility(View.VISIBLE);
        UpdateDialogBinding updateDialogBinding2 = this.binding;
        if (updateDialogBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding2 = null;
        }
        updateDialogBinding2.progressBar.setIndeterminate(false);
        UpdateDialogBinding updateDialogBinding3 = this.binding;
        if (updateDialogBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding3 = null;
        }
        updateDialogBinding3.progressBar.setProgress(100);
        UpdateDialogBinding updateDialogBinding4 = this.binding;
        if (updateDialogBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding4 = null;
        }
        updateDialogBinding4.titleText.setText(ColorResIds.installPermissionNeeded);
        UpdateDialogBinding updateDialogBinding5 = this.binding;
        if (updateDialogBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding5 = null;
        }
        updateDialogBinding5.detailText.setText("");
        showAction(ColorResIds.allowInstall, () -> {
            retryInstall(this);
            return Unit.INSTANCE;
        });
    }

    /**
     * Called with 0 to 100 during a download, and with -1 both for an unknown total size and when
     * an attempt is being retried. The title is set on every call, which restores the downloading
     * title after a retry.
     */
    @Override
    public void onProgress(int i) {
        if (!isShowing()) {
            return;
        }
        UpdateDialogBinding updateDialogBinding = this.binding;
        if (updateDialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding = null;
        }
        updateDialogBinding.titleText.setText(ColorResIds.downloading);
        // A negative value means the total size is unknown
        if (i < 0) {
            UpdateDialogBinding updateDialogBinding2 = this.binding;
            if (updateDialogBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                updateDialogBinding2 = null;
            }
            updateDialogBinding2.progressBar.setIndeterminate(true);
            UpdateDialogBinding updateDialogBinding3 = this.binding;
            if (updateDialogBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                updateDialogBinding3 = null;
            }
            updateDialogBinding3.detailText.setText("");
            return;
        }
        UpdateDialogBinding updateDialogBinding4 = this.binding;
        if (updateDialogBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding4 = null;
        }
        updateDialogBinding4.progressBar.setIndeterminate(false);
        UpdateDialogBinding updateDialogBinding5 = this.binding;
        if (updateDialogBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding5 = null;
        }
        updateDialogBinding5.progressBar.setProgress(i);
        UpdateDialogBinding updateDialogBinding6 = this.binding;
        if (updateDialogBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding6 = null;
        }
        TextView textView = updateDialogBinding6.detailText;
        Context context = getContext();
        Object[] array;
        array = new Object[]{Integer.valueOf(i)};
        // For example, a call with 42 sets the bar to 42 and fills the percentFormat resource with
        // 42 for the detail line.
        textView.setText(context.getString(ColorResIds.percentFormat, Arrays.copyOf(array, array.length)));
    }

    /**
     * Shows an indeterminate installing state, hides the action area and schedules a dismissal
     * 1500 ms later through the root view. launchInstaller starts the installer right after this
     * callback returns, so the dialog closes shortly after the installer opens.
     */
    @Override
    public void onInstallStarted() {
        if (!isShowing()) {
            return;
        }
        this.awaitingPermission = false;
        UpdateDialogBinding updateDialogBinding = this.binding;
        if (updateDialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding = null;
        }
        updateDialogBinding.progressBar.setIndeterminate(true);
        UpdateDialogBinding updateDialogBinding2 = this.binding;
        if (updateDialogBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding2 = null;
        }
        updateDialogBinding2.titleText.setText(ColorResIds.installing);
        UpdateDialogBinding updateDialogBinding3 = this.binding;
        if (updateDialogBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding3 = null;
        }
        updateDialogBinding3.detailText.setText("");
        UpdateDialogBinding updateDialogBinding4 = this.binding;
        if (updateDialogBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding4 = null;
        }
        updateDialogBinding4.actionContainer.setVisibility(View.GONE);
        UpdateDialogBinding updateDialogBinding5 = this.binding;
        if (updateDialogBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding5 = null;
        }
        updateDialogBinding5.getRoot().postDelayed(() -> dismissIfShowing(this), 1500L);
    }

    /**
     * Shown between onProgress(100) and the verification result. The bar is indeterminate because
     * the check reports no progress of its own.
     */
    @Override
    public void onVerifying() {
        if (!isShowing()) {
            return;
        }
        UpdateDialogBinding updateDialogBinding = this.binding;
        if (updateDialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding = null;
        }
        updateDialogBinding.progressBar.setIndeterminate(true);
        UpdateDialogBinding updateDialogBinding2 = this.binding;
        if (updateDialogBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding2 = null;
        }
        updateDialogBinding2.titleText.setText(ColorResIds.verifying);
        UpdateDialogBinding updateDialogBinding3 = this.binding;
        if (updateDialogBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding3 = null;
        }
        updateDialogBinding3.detailText.setText("");
    }

    /**
     * Ends a run that failed in download, verification or install. It clears awaitingPermission
     * and restores cancelability for optional updates. It puts the message in the title with an
     * empty determinate bar and offers a retry action.
     */
    @Override
    public void onError(String str) {
        Intrinsics.checkNotNullParameter(str, "message");
        if (!isShowing()) {
            return;
        }
        this.awaitingPermission = false;
        setCancelable(!this.mandatory);
        UpdateDialogBinding updateDialogBinding = this.binding;
        if (updateDialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding = null;
        }
        updateDialogBinding.progressContainer.setVisibility(View.VISIBLE);
        UpdateDialogBinding updateDialogBinding2 = this.binding;
        if (updateDialogBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding2 = null;
        }
        updateDialogBinding2.progressBar.setIndeterminate(false);
        UpdateDialogBinding updateDialogBinding3 = this.binding;
        if (updateDialogBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding3 = null;
        }
        updateDialogBinding3.progressBar.setProgress(0);
        UpdateDialogBinding updateDialogBinding4 = this.binding;
        if (updateDialogBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding4 = null;
        }
        updateDialogBinding4.titleText.setText(str);
        UpdateDialogBinding updateDialogBinding5 = this.binding;
        if (updateDialogBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            updateDialogBinding5 = null;
        }
        updateDialogBinding5.detailText.setText("");
        // Retry goes through startDownload. That resets the view and makes downloadApk delete and
        // refetch the file, even when only verification or installation failed.
        showAction(ColorResIds.retry, () -> {
            retryDownload(this);
            return Unit.INSTANCE;
        });
    }
}
