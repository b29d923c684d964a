/* Stand-in for CameraX's Camera2Interop, which no registry here serves: puts capture-request options on a Preview.Builder. */
package androidx.camera.camera2.interop;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.core.Preview;

public final class Camera2Interop {
    public static final class Extender<T> {
        private final Preview.Builder builder;

        public Extender(Preview.Builder builder) { this.builder = builder; }

        public <V> Extender<T> setCaptureRequestOption(CaptureRequest.Key<V> key, V value) {
            builder.options.put(key, value);
            return this;
        }
    }
}
