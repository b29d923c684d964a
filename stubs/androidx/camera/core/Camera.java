/* Stand-in for CameraX's Camera, which no registry here serves. */
package androidx.camera.core;

public interface Camera {
}
