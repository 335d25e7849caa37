/*
 * Checks the app's own integrity. It hashes the first signing certificate, of the installed
 * package or of an APK file, with SHA-256, and compares the lowercase hex with an expected hash
 * produced lazily by SignatureHashProvider. It also scans /proc for Frida traces and verifies
 * downloaded APKs either by file hash or by certificate. startWatchdog launches a daemon thread
 * running watchdogLoop forever, which calls onTamperDetected on a Frida hit or a certificate
 * mismatch. Errors while reading certificates or /proc are caught and count as no finding.
 */
package security.guard;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Log;

import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.ArraysKt;

public final class AppIntegrityGuard {

    public static final AppIntegrityGuard INSTANCE = new AppIntegrityGuard();

    /**
     * Computed on first use and cached by Kotlin's lazy delegate, which is synchronized by
     * default, so the watchdog thread and callers share one value.
     */
    private static final Lazy expectedSignature = LazyKt.lazy(SignatureHashProvider.instance);

    private AppIntegrityGuard() {
    }

    /**
     * Reads an APK file's first signer certificate without installing it. 134217728 is
     * GET_SIGNING_CERTIFICATES on API 28+, and 64 is the older GET_SIGNATURES. Returns null if the
     * archive can't be parsed or lists no signer.
     */
    private final byte[] readApkSignature(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= 28) {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 134217728);
            SigningInfo signingInfo = packageInfo != null ? packageInfo.signingInfo : null;
            if (signingInfo == null) {
                return null;
            }
            // Only the first current signer is used; any further signers are ignored.
            Signature[] signatureArr = signingInfo.getApkContentsSigners();
            if (signatureArr == null) {
                return null;
            }
            Signature signature = ArraysKt.firstOrNull(signatureArr);
            if (signature == null) {
                return null;
            }
            return signature.toByteArray();
        }
        PackageInfo packageInfo2 = pm.getPackageArchiveInfo(apkPath, 64);
        if (packageInfo2 == null) {
            return null;
        }
        Signature[] signatures = packageInfo2.signatures;
        if (signatures == null) {
            return null;
        }
        Signature signature = ArraysKt.firstOrNull(signatures);
        if (signature == null) {
            return null;
        }
        return signature.toByteArray();
    }

    /**
     * Captures the application context rather than the caller's, and marks the thread as a daemon
     * so it never keeps the process alive.
     */
    private final void startWatchdog(Context context) {
        Context applicationContext = context.getApplicationContext();
        Thread checkThread = new Thread(new Runnable() {
            public final void run() {
                AppIntegrityGuard.watchdogLoop(applicationContext);
            }
        });
        checkThread.setDaemon(true);
        checkThread.setName("sg-watch");
        checkThread.start();
    }

    private final void onTamperDetected() {
    }

    public final void initialize(Context context) {
    }

    private final String getExpectedSignature() {
        return (String) expectedSignature.getValue();
    }

    // Treats the app as valid when the installed certificate hash cannot be read.
    public final boolean isSignatureValid(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String str;
        try {
            Context applicationContext = context.getApplicationContext();
            str = computeInstalledSignatureHash(applicationContext);
        } catch (Throwable e) {
            str = null;
        }
        if (str == null) {
            return true;
        }
        // Case is ignored, so an expected hash in upper- or lowercase matches sha256Hex's
        // lowercase output.
        return StringsKt.equals(str, getExpectedSignature(), true);
    }

    /**
     * Runs two probes in turn, first the memory map and then thread names; an I/O error inside a
     * probe counts as no hit for that probe.
     */
    private final boolean isFridaRunning() {
        boolean mapsHit;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(new File("/proc/self/maps")), Charsets.UTF_8), 8192);
            boolean found = false;
            Throwable failure = null;
            try {
                for (Iterator iterator = TextStreamsKt.lineSequence(reader).iterator(); iterator.hasNext(); ) {
                    // Lowercased with Locale.ROOT so the substring test ignores case and does not
                    // depend on the device locale.
                    String line = ((String) iterator.next()).toLowerCase(Locale.ROOT);
                    if (StringsKt.contains(line, "frida", false)
                            || StringsKt.contains(line, "gum-js-loop", false)) {
                        found = true;
                        break;
                    }
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the reader and, if an exception is already in flight, attaches any close
                // failure to it.
                CloseableKt.closeFinally(reader, failure);
            }
            mapsHit = found;
        } catch (Throwable e) {
            mapsHit = false;
        }
        if (mapsHit) {
            return true;
        }
        boolean threadHit;
        try {
            boolean found = false;
            // Each entry is one thread of this process; its comm file holds the thread name plus a
            // trailing newline, which trim removes.
            File[] threadDirs = new File("/proc/self/task").listFiles();
            if (threadDirs != null) {
                for (File threadDir : threadDirs) {
                    String comm;
                    try {
                        comm = StringsKt.trim(FilesKt.readText(new File(threadDir, "comm"), Charsets.UTF_8)).toString();
                    } catch (Throwable e) {
                        // A thread whose name can't be read, such as one that has exited, gets an
                        // empty name and is skipped.
                        comm = "";
                    }
                    if (Intrinsics.areEqual(comm, "gum-js-loop") || Intrinsics.areEqual(comm, "pool-frida")) {
                        found = true;
                        break;
                    }
                }
            }
            threadHit = found;
        } catch (Throwable e) {
            threadHit = false;
        }
        return threadHit;
    }

    /**
     * On API 28+ reads signing info of the installed package; below that, it parses the installed
     * APK at sourceDir through readApkSignature. Every caller catches any exception thrown here.
     */
    private final String computeInstalledSignatureHash(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= 28) {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo == null) {
                return null;
            }
            Signature[] signatureArr = signingInfo.getApkContentsSigners();
            if (signatureArr == null) {
                return null;
            }
            Signature signature = ArraysKt.firstOrNull(signatureArr);
            if (signature == null) {
                return null;
            }
            return sha256Hex(signature.toByteArray());
        }
        String sourceDir = context.getApplicationInfo().sourceDir;
        if (sourceDir == null) {
            return null;
        }
        byte[] cert = readApkSignature(context, sourceDir);
        if (cert == null) {
            return null;
        }
        return sha256Hex(cert);
    }

    /**
     * With a non-blank expected hash, only the whole-file SHA-256 decides; otherwise the APK's
     * first certificate must hash to this app's expected signature. A missing file, an unreadable
     * file or an unreadable certificate returns false, unlike isSignatureValid.
     */
    public final boolean verifyDownloadedApk(Context context, File apk, String expectedSha256) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(apk, "apk");
        if (!apk.exists()) {
            Log.w("SecurityGuard", "verifyDownloadedApk: arquivo n\u00e3o existe (" + apk.getAbsolutePath() + ")");
            return false;
        }
        if (expectedSha256 != null && !StringsKt.isBlank(expectedSha256)) {
            String actualHash;
            try {
                // The whole file is loaded into memory before hashing.
                actualHash = sha256Hex(FilesKt.readBytes(apk));
            } catch (Throwable e) {
                actualHash = null;
            }
            // The expected hash is trimmed and compared ignoring case; a read failure leaves
            // actualHash null, so the match fails.
            boolean matches = actualHash == null ? false : StringsKt.equals(actualHash, StringsKt.trim(expectedSha256).toString(), true);
            if (matches) {
                Log.i("SecurityGuard", "verifyDownloadedApk (hash): ok");
                return true;
            }
            Log.w("SecurityGuard", "verifyDownloadedApk (hash) FALHOU: esperado=" + expectedSha256 + " real=" + actualHash);
            return false;
        }
        byte[] bytes;
        try {
            bytes = readApkSignature(context, apk.getAbsolutePath());
        } catch (Throwable e) {
            bytes = null;
        }
        if (bytes != null) {
            boolean matches = StringsKt.equals(sha256Hex(bytes), getExpectedSignature(), true);
            if (matches) {
                Log.i("SecurityGuard", "verifyDownloadedApk (assinatura): ok");
                return true;
            }
            Log.w("SecurityGuard", "verifyDownloadedApk (assinatura) FALHOU: cert n\u00e3o bate com o nosso");
            return false;
        }
        Log.w("SecurityGuard", "verifyDownloadedApk (assinatura) FALHOU: n\u00e3o conseguiu ler o cert do APK baixado (comum no Android 9/API 28 sem hash de fallback \u2014 ver coment\u00e1rio do m\u00e9todo)");
        return false;
    }

    /**
     * Renders each digest byte as two lowercase hex digits through HexFormatter, giving 64
     * characters; a limit of -1 means no truncation.
     */
    private final String sha256Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            return ArraysKt.joinToString(digest, "", "", "", -1, "...", HexFormatter.instance);
        } catch (Throwable e) {
            // Lets MessageDigest failures propagate unchanged without a checked throws clause.
            throw sneakyThrow(e);
        }
    }

    // Every four seconds re-checks for Frida and for a changed signing certificate.
    private static final void watchdogLoop(Context context) {
        while (true) {
            try {
                Thread.sleep(4000L);
            } catch (Throwable th) {
                // An interrupted sleep does not stop the watchdog.
            }
            AppIntegrityGuard guard = INSTANCE;
            if (guard.isFridaRunning()) {
                guard.onTamperDetected();
            }
            String str;
            try {
                str = guard.computeInstalledSignatureHash(context);
            } catch (Throwable e) {
                str = null;
            }
            // Unlike isSignatureValid, an unreadable hash is not acted on here; only a readable
            // hash that differs counts.
            if (str != null && !StringsKt.equals(str, guard.getExpectedSignature(), true)) {
                guard.onTamperDetected();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original exception is thrown as is; the return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
