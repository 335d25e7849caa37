// Stand-in for CameraX (androidx.camera, not served on Maven Central; a device API): there is no
// camera here. The stand-in's one camera "sees" the image file named by the system property
// `camera.image` (any format BitmapFactory reads, e.g. a PNG of a QR made for the run): bound to a
// lifecycle, it shows that image on the Preview's surface provider and hands the ImageAnalysis
// analyzer frames of it (the Y plane of YUV_420_888) while the lifecycle is started, one at a
// time (the next only after the last was closed). With no such file, binding fails the way
// CameraX fails on a device without a camera.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ProcessCameraProvider {
    public static final String IMAGE_PROPERTY = "camera.image";
    private static final long FRAME_INTERVAL_MS = 100;
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<Binding> bindings = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new Done<>(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap image = path == null || path.isEmpty() ? null : decode(new File(path));
        if (image == null) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        Binding binding = new Binding(owner.getLifecycle(), image, useCases);
        synchronized (bindings) {
            bindings.add(binding);
        }
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(binding);
            }
        });
        binding.start();
        return new Camera() { };
    }

    private static Bitmap decode(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    public void unbindAll() {
        synchronized (bindings) {
            for (Binding b : bindings) {
                b.running.set(false);
            }
            bindings.clear();
        }
    }

    private void unbind(Binding binding) {
        binding.running.set(false);
        synchronized (bindings) {
            bindings.remove(binding);
        }
    }

    /** One lifecycle's use cases on the camera, fed by a frame thread. */
    private static final class Binding {
        final AtomicBoolean running = new AtomicBoolean(true);
        final Lifecycle lifecycle;
        final Bitmap image;
        final UseCase[] useCases;
        final byte[] luma;

        Binding(Lifecycle lifecycle, Bitmap image, UseCase[] useCases) {
            this.lifecycle = lifecycle;
            this.image = image;
            this.useCases = useCases;
            int w = image.getWidth();
            int h = image.getHeight();
            int[] argb = new int[w * h];
            image.getPixels(argb, 0, w, 0, 0, w, h);
            luma = new byte[w * h];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                int y = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
                luma[i] = (byte) y;
            }
        }

        void start() {
            for (UseCase u : useCases) {
                if (u instanceof Preview && ((Preview) u).getSurfaceProvider() != null) {
                    ((Preview) u).getSurfaceProvider().onFrame(image);
                }
            }
            Thread t = new Thread(this::feed, "camera-standin");
            t.setDaemon(true);
            t.start();
        }

        private void feed() {
            AtomicBoolean closed = new AtomicBoolean(true);
            while (running.get()) {
                if (closed.get() && lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    for (UseCase u : useCases) {
                        if (u instanceof ImageAnalysis) {
                            closed.set(false);
                            if (!((ImageAnalysis) u).deliver(new Frame(image.getWidth(), image.getHeight(), luma, closed))) {
                                closed.set(true);
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(FRAME_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** A frame of the image: its Y plane, one byte a pixel. */
    private static final class Frame implements ImageProxy {
        private final int width;
        private final int height;
        private final byte[] luma;
        private final AtomicBoolean closed;

        Frame(int width, int height, byte[] luma, AtomicBoolean closed) {
            this.width = width;
            this.height = height;
            this.luma = luma;
            this.closed = closed;
        }

        @Override public int getWidth() { return width; }

        @Override public int getHeight() { return height; }

        @Override public PlaneProxy[] getPlanes() {
            ByteBuffer y = ByteBuffer.wrap(luma.clone());
            return new PlaneProxy[] {new PlaneProxy() {
                @Override public int getRowStride() { return width; }

                @Override public ByteBuffer getBuffer() { return y; }
            }};
        }

        @Override public void close() {
            closed.set(true);
        }
    }

    /** A future already done with its value. */
    private static final class Done<T> implements ListenableFuture<T> {
        private final T value;

        Done(T value) {
            this.value = value;
        }

        @Override public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }

        @Override public boolean isCancelled() { return false; }

        @Override public boolean isDone() { return true; }

        @Override public T get() { return value; }

        @Override public T get(long timeout, TimeUnit unit) { return value; }
    }
}
