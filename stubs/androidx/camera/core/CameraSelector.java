/* Stand-in for CameraX's CameraSelector, which no registry here serves: picks a camera by its LENS_FACING. */
package androidx.camera.core;

import android.hardware.camera2.CameraCharacteristics;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(CameraCharacteristics.LENS_FACING_BACK);
    public final int lensFacing;

    private CameraSelector(int lensFacing) { this.lensFacing = lensFacing; }
}
