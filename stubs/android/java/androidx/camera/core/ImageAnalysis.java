// Stand-in for CameraX (androidx.camera, not served on Maven Central): no camera here. See
// lifecycle/ProcessCameraProvider.java for what this stand-in does.
package androidx.camera.core;

import java.util.concurrent.Executor;

/** Stand-in: hands camera frames to an analyzer on the executor given. */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private volatile Executor executor;
    private volatile Analyzer analyzer;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Gives one frame to the analyzer; false when none is set. The analyzer must close it. */
    public boolean deliver(ImageProxy frame) {
        Executor e = executor;
        Analyzer a = analyzer;
        if (e == null || a == null) {
            return false;
        }
        e.execute(() -> a.analyze(frame));
        return true;
    }

    public static final class Builder {
        /** The stand-in keeps only the latest frame whatever is asked: the next comes after the last was closed. */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
