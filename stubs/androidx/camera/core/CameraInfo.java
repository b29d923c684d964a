/* Stand-in for CameraX's CameraInfo, which no registry here serves: the characteristics of one camera that Android's CameraManager lists. */
package androidx.camera.core;

import android.hardware.camera2.CameraCharacteristics;

public class CameraInfo {
    public final CameraCharacteristics characteristics;

    public CameraInfo(CameraCharacteristics characteristics) { this.characteristics = characteristics; }
}
