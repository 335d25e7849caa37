package com.obmeno.tv.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The TV's video side, which Robolectric lacks, for the host and the tests: a video decoder and
 * the surfaces a window gives its TextureViews and SurfaceViews. With them the player renders the
 * stub's frames and reports the first one, as on the device.
 */
public final class Device {
    private final Map<TextureView, TextureView.SurfaceTextureListener> surfaces = new WeakHashMap<>();
    private final Set<SurfaceHolder.Callback> holders = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * What the TV has and Robolectric lacks: an H.264 decoder for the stub's streams. It hands
     * each sample on as its frame, so the player renders frames to the surfaces the host gives.
     */
    public static void installVideoDecoder() {
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.video.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        ShadowMediaCodec.addDecoder("host.video.avc", new ShadowMediaCodec.CodecConfig(
                64 * 1024, 64 * 1024, (in, outBuffer) -> outBuffer.put(in)));
    }

    /**
     * What a TV reports of itself and Robolectric does not: the leanback feature, no touchscreen,
     * and the television UI mode (Robolectric's UiModeManager ignores the qualifier).
     */
    public static void installTelevision(android.content.Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true);
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TOUCHSCREEN, false);
        shadowOf((android.app.UiModeManager) context.getSystemService(android.content.Context.UI_MODE_SERVICE))
                .setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /**
     * What a phone with a camera reports of itself instead (the host's run with -Dcamera.image, so
     * the pair buttons open the QR scanner and the camera stand-in hands it that picture): the
     * touchscreen and camera features, no leanback, the normal UI mode, the camera permission granted.
     */
    public static void installPhoneWithCamera(android.app.Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, false);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TOUCHSCREEN, true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf((android.app.UiModeManager) app.getSystemService(android.content.Context.UI_MODE_SERVICE))
                .setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_NORMAL);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** The display: each TextureView and SurfaceView that a player listens on gets a surface, as a window would give it. */
    public void giveSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
                if (holders.add(callback)) {
                    Surface surface = new Surface(new SurfaceTexture(0));
                    SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                            new Class<?>[]{SurfaceHolder.class},
                            (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, 1, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
                }
            }
        } else if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            TextureView.SurfaceTextureListener listener = texture.getSurfaceTextureListener();
            if (listener != null && surfaces.get(texture) != listener) {
                surfaces.put(texture, listener);
                listener.onSurfaceTextureAvailable(new SurfaceTexture(0), Math.max(1, texture.getWidth()), Math.max(1, texture.getHeight()));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
