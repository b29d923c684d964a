/* Stand-in for CameraX's UseCase, which no registry here serves. */
package androidx.camera.core;

public abstract class UseCase {
}
