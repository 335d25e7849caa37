/*
 * Decides from a gateway config whether to offer an app update, then downloads the APK, verifies
 * it and launches the system installer. showUpdateIfNeeded opens an UpdateDialog, and that dialog
 * calls startDownload. The download runs on a new thread and writes to one fixed file, and each
 * result reaches the UpdateListener through a main-looper Handler. After a complete download,
 * finishDownload checks the file with AppIntegrityGuard and then either launches the installer or
 * asks for the install permission. installDownloaded repeats that check-and-install step for a
 * file already on disk once permission has been granted.
 */
package app.update;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import security.guard.AppIntegrityGuard;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.layout.FullscreenDialog;
import app.resources.AppEventHub;
import app.resources.ColorResIds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.obmeno.tv.network.GatewayConfig;
import com.obmeno.tv.network.GatewayFailoverInterceptorKt;
import com.obmeno.tv.network.GatewayHosts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class AppUpdater {
    /**
     * Single shared instance. The class holds no mutable fields, so the static helpers reach
     * instance methods through this object.
     */
    public static final AppUpdater instance = new AppUpdater();

    private AppUpdater() {}

    public final void showUpdateIfNeeded(Context context, GatewayConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(config, "config");
        String latestVersionCode = config.getLatestVersionCode();
        Integer latest = latestVersionCode != null ? StringsKt.toIntOrNull(latestVersionCode) : null;
        if (latest == null || latest.intValue() <= 50) {
            return;
        }
        String apkUrl = config.getApkUrl();
        String trim = apkUrl != null ? StringsKt.trim(apkUrl).toString() : null;
        if (trim == null || trim.length() == 0) {
            return;
        }
        if (!StringsKt.startsWith(trim, "https://", true)) {
            return;
        }
        // The update counts as mandatory only when the config value is exactly "1" and the device
        // runs API 24 or newer. On older devices the same config yields a dismissible dialog.
        boolean mandatory = Intrinsics.areEqual(config.getUpdateMandatory(), "1") && Build.VERSION.SDK_INT >= 24;
        FullscreenDialog dialog = new UpdateDialog(context, config.getLatestVersionName(), config.getUpdateChangelog(), mandatory, trim, config.getApkSha256());
        dialog.show();
    }

    /**
     * Below API 26 this returns true without asking anything, because the per-app install
     * permission exists only from API 26 on. From API 26 on, it asks the PackageManager whether
     * this app may request package installs.
     */
    public final boolean canInstallPackages(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Captures the application context and a main-looper Handler on the calling thread and
     * resolves the target file, then runs the whole download on a new background thread.
     * downloadApk calls the listener only through that Handler, so those callbacks run on the main
     * thread.
     */
    public final void startDownload(Context context, String apkUrl, String sha256, String versionName, UpdateListener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(apkUrl, "apkUrl");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Context appContext = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        Intrinsics.checkNotNull(appContext);
        File apk = apkFile(appContext);
        new Thread(() -> {
            downloadApk(apk, apkUrl, handler, appContext, listener, sha256);
        }).start();
    }

    /**
     * Used once the install permission is present. It re-verifies the file already on disk against
     * sha256, then either launches the installer or reports that the permission is still missing.
     * Unlike finishDownload, a failed check here reports the error but leaves the file in place.
     */
    public final void installDownloaded(Context context, String sha256, UpdateListener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        File apk = apkFile(context);
        if (!apk.exists() || !AppIntegrityGuard.INSTANCE.verifyDownloadedApk(context, apk, sha256)) {
            Log.w("AppUpdate", "installDownloaded: verificação falhou");
            String string = context.getString(ColorResIds.downloadFailed);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            listener.onError(string);
            return;
        }
        if (canInstallPackages(context)) {
            listener.onInstallStarted();
            launchInstaller(context, apk);
        } else {
            listener.onPermissionNeeded();
        }
    }

    /**
     * Does nothing below API 26. Otherwise it tries three screens in order: the unknown-sources
     * screen scoped to this package, the general unknown-sources screen, then the security
     * settings. It launches the first that resolves to an activity and starts without throwing. If
     * none does, nothing happens and the caller gets no callback.
     */
    public final void openInstallSettings(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent[] intentArr = new Intent[3];
        intentArr[0] = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri);
        intentArr[1] = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
        intentArr[2] = new Intent("android.settings.SECURITY_SETTINGS");
        List<Intent> intents = CollectionsKt.listOf(intentArr);
        // Open the first settings screen that resolves and starts without error
        for (Intent it : intents) {
            it.addFlags(268435456);
            if (it.resolveActivity(context.getPackageManager()) != null) {
                // prepareForInstall runs before each launch attempt, so it can run more than once
                // when a resolved screen then fails to start.
                AppEventHub.instance.prepareForInstall();
                try {
                    context.startActivity(it);
                    return;
                } catch (Throwable th) {
                    // fall through to the next candidate
                }
            }
        }
    }

    /**
     * Download, verification and install all use this one path in the app's external files
     * Downloads directory, so each new download replaces the previous APK.
     */
    private final File apkFile(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "obmeno-update.apk");
    }

    /**
     * Runs on the background thread and makes up to three attempts. A non-2xx status or a missing
     * body fails at once, with no retry. An IOException on attempt 1 or 2, including an incomplete
     * body, marks the responding gateway host down, deletes the partial file, posts onProgress(-1)
     * and loops. A third IOException, or any other Exception, deletes the file and posts the
     * error. Success posts onDownloadFinished.
     */
    private static final void downloadApk(File dest, String apkUrl, Handler mainHandler, Context appContext, UpdateListener listener, String sha256) {
        // The parent directory is created and any leftover file removed first, so a stale or
        // partial APK never survives into a new attempt.
        File parentFile = dest.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        dest.delete();
        // Redirects are not followed, so a 3xx reply counts as unsuccessful and ends the download
        // without retry. A zero call timeout puts no limit on the whole transfer, which leaves
        // stalls to the 30 s connect and 60 s read timeouts.
        OkHttpClient client = GatewayFailoverInterceptorKt.withGatewayFailover(new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .callTimeout(0L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(false)).build();
        Request request = new Request.Builder().url(apkUrl).header("User-Agent", "obmeno-updater/0.2.38").build();
        int attempt = 0;
        while (true) {
            attempt++;
            // Reset on every attempt. It stays null when execute throws before any response
            // exists, and in that case no host is marked down.
            String responseHost = null;
            try {
                Response response = client.newCall(request).execute();
                Throwable th = null;
                try {
                    // Taken from the request that produced the response rather than from apkUrl,
                    // so it names the host this attempt actually reached.
                    responseHost = response.request().url().host();
                    if (!response.isSuccessful()) {
                        Log.w("AppUpdate", "download HTTP " + response.code());
                        AppUpdater appUpdater = instance;
                        Intrinsics.checkNotNull(appContext);
                        appUpdater.deleteAndNotifyFailure(mainHandler, appContext, listener, dest);
                        return;
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        AppUpdater appUpdater2 = instance;
                        Log.w("AppUpdate", "download sem corpo");
                        Intrinsics.checkNotNull(appContext);
                        appUpdater2.deleteAndNotifyFailure(mainHandler, appContext, listener, dest);
                        return;
                    }
                    // contentLength is -1 when the server sends no length. In that case progress
                    // is reported as -1 and the final length check is skipped.
                    final long total = body.contentLength();
                    final InputStream input = body.byteStream();
                    Throwable th2 = null;
                    try {
                        final FileOutputStream output = new FileOutputStream(dest);
                        Throwable th3 = null;
                        try {
                            byte[] buf = new byte[65536];
                            long done = 0;
                            // Starts at -2, a value percent never takes, so the first chunk always
                            // posts progress, including -1 for an unknown length.
                            int lastPercent = -2;
                            while (true) {
                                int n = input.read(buf);
                                if (n < 0) {
                                    break;
                                }
                                output.write(buf, 0, n);
                                // 100 * done2 is computed as a long before the int cast, so large
                                // files do not overflow. For example, total 8,000,000 and done2
                                // 2,000,000 give 200,000,000 / 8,000,000 = 25.
                                long done2 = done + n;
                                // -1 signals an unknown total size
                                int percent = total > 0 ? RangesKt.coerceIn((int) ((100 * done2) / total), 0, 100) : -1;
                                // Progress is posted only when the percentage changes. With a
                                // known length the values rise from 0 to 100, so at most 101
                                // updates are sent however many 64 KiB reads occur.
                                if (percent != lastPercent) {
                                    int snapshot = percent;
                                    mainHandler.post(() -> {
                                        reportProgress(listener, snapshot);
                                    });
                                    lastPercent = percent;
                                }
                                done = done2;
                            }
                            output.flush();
                            // A known length that differs from the bytes received raises an
                            // IOException, which the outer catch treats as retryable.
                            if (total > 0 && done != total) {
                                throw new IOException("download incompleto");
                            }
                        } catch (Throwable th4) {
                            th3 = th4;
                            throw th4;
                        } finally {
                            // closeFinally closes the stream. If a throwable is already in flight,
                            // it keeps that as the thrown one and attaches any close failure as
                            // suppressed.
                            CloseableKt.closeFinally(output, th3);
                        }
                    } catch (Throwable th5) {
                        th2 = th5;
                        throw th5;
                    } finally {
                        CloseableKt.closeFinally(input, th2);
                    }
                } catch (Throwable th6) {
                    th = th6;
                    throw th6;
                } finally {
                    CloseableKt.closeFinally(response, th);
                }
                // Posted only after output, input and response are all closed, so verification on
                // the main thread sees the fully written file.
                mainHandler.post(() -> {
                    onDownloadFinished(listener, appContext, sha256);
                });
                return;
            } catch (Exception e) {
                Log.w("AppUpdate", "download falhou (tentativa " + attempt + "/3)", e);
                // I/O failures are retried up to three attempts; the failing gateway host is reported
                if (attempt < 3 && (e instanceof IOException)) {
                    if (responseHost != null) {
                        GatewayHosts.INSTANCE.markDown(responseHost);
                    }
                    try {
                        dest.delete();
                    } catch (Throwable th7) {
                        // a failed delete is ignored
                    }
                    // onProgress(-1) switches the listener to an unknown-progress state while the
                    // next attempt starts. Retried attempts show no error.
                    mainHandler.post(() -> {
                        reportDownloadFailure(listener);
                    });
                } else {
                    AppUpdater appUpdater3 = instance;
                    Intrinsics.checkNotNull(appContext);
                    appUpdater3.deleteAndNotifyFailure(mainHandler, appContext, listener, dest);
                    return;
                }
            }
        }
    }

    /**
     * Sends -1 progress, which the listener treats as an unknown amount. It reports no error.
     */
    private static final void reportDownloadFailure(UpdateListener listener) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        listener.onProgress(-1);
    }

    private static final void reportProgress(UpdateListener listener, int percent) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        listener.onProgress(percent);
    }

    /**
     * Runs on the main thread. It moves the listener to 100 % and then to the verifying state
     * before finishDownload checks the file on that same thread.
     */
    private static final void onDownloadFinished(UpdateListener listener, Context appContext, String sha256) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        listener.onProgress(100);
        listener.onVerifying();
        AppUpdater appUpdater = instance;
        Intrinsics.checkNotNull(appContext);
        appUpdater.finishDownload(appContext, sha256, listener);
    }

    /**
     * Terminal failure path for the background thread. It removes any partial file there, then
     * posts the generic download-failed message to the listener on the main thread.
     */
    private final void deleteAndNotifyFailure(Handler mainHandler, Context appContext, UpdateListener listener, File dest) {
        try {
            dest.delete();
        } catch (Throwable th) {
            // a failed delete is ignored
        }
        mainHandler.post(() -> {
            reportVerificationError(listener, appContext);
        });
    }

    /**
     * Verifies the freshly downloaded file. On failure the file is deleted, so installDownloaded
     * cannot later install it, and the generic download-failed message is sent. On success it
     * installs directly, or calls onPermissionNeeded when the app may not install packages.
     */
    private final void finishDownload(Context context, String sha256, UpdateListener listener) {
        File apk = apkFile(context);
        if (!apk.exists() || !AppIntegrityGuard.INSTANCE.verifyDownloadedApk(context, apk, sha256)) {
            Log.w("AppUpdate", "finishDownload: verificação falhou, descartando arquivo baixado");
            apk.delete();
            String string = context.getString(ColorResIds.downloadFailed);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            listener.onError(string);
            return;
        }
        if (canInstallPackages(context)) {
            listener.onInstallStarted();
            launchInstaller(context, apk);
        } else {
            listener.onPermissionNeeded();
        }
    }

    /**
     * On API 24 and newer, the APK is passed as a FileProvider content Uri whose authority is the
     * package name plus ".fileprovider". Older versions pass a plain file Uri. A failure to start
     * the installer is swallowed, and by then the listener has already received onInstallStarted.
     */
    private final void launchInstaller(Context context, File apk) {
        Intent install = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= 24) {
            StringBuilder append = new StringBuilder().append(context.getPackageName());
            String packageName = ".fileprovider";
            Uri uri = FileProvider.getUriForFile(context, append.append(packageName).toString(), apk);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.addFlags(1);
        } else {
            Uri uri2 = Uri.fromFile(apk);
            install.setDataAndType(uri2, "application/vnd.android.package-archive");
        }
        install.addFlags(268435456);
        AppEventHub.instance.prepareForInstall();
        try {
            context.startActivity(install);
        } catch (Throwable th) {
            // a failed launch is ignored
        }
    }

    /**
     * Resolves the download-failed string with the application context captured before the thread
     * started.
     */
    private static final void reportVerificationError(UpdateListener listener, Context appContext) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        Intrinsics.checkNotNullParameter(appContext, "$appContext");
        String string = appContext.getString(ColorResIds.downloadFailed);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        listener.onError(string);
    }

    /**
     * Callbacks from AppUpdater. A successful download sends progress updates, then
     * onProgress(100) and onVerifying, then onInstallStarted or onPermissionNeeded. A failure ends
     * in onError. onProgress receives 0 to 100, or -1 when the size is unknown or an attempt is
     * being retried.
     */
    public static interface UpdateListener {
        public void onError(String message);

        public void onInstallStarted();

        public void onPermissionNeeded();

        public void onProgress(int percent);

        public void onVerifying();
    }
}
