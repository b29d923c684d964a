/*
 * Stand-in for CameraX's Preview, which no registry here serves: the builder keeps the capture-request options set on
 * it, and the Preview it builds carries them, so that a run can read back what the app asked of the camera.
 */
package androidx.camera.core;

import android.hardware.camera2.CaptureRequest;

import java.util.HashMap;
import java.util.Map;

public final class Preview extends UseCase {
    public final Map<CaptureRequest.Key<?>, Object> options;

    private Preview(Map<CaptureRequest.Key<?>, Object> options) { this.options = Map.copyOf(options); }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {}

    public interface SurfaceProvider {
    }

    public static final class Builder {
        public final Map<CaptureRequest.Key<?>, Object> options = new HashMap<>();

        public Preview build() { return new Preview(options); }
    }
}
