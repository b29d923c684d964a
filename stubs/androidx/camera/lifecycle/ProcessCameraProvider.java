/*
 * Stand-in for CameraX's ProcessCameraProvider, which no registry here serves (and the camera is a device): the cameras
 * are those that Android's CameraManager lists, and binding opens none.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Objects;

public final class ProcessCameraProvider {
    private final CameraManager manager;

    private ProcessCameraProvider(Context context) { manager = context.getSystemService(CameraManager.class); }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(new ProcessCameraProvider(context));
    }

    public CameraInfo getCameraInfo(CameraSelector selector) {
        try {
            for (var id : manager.getCameraIdList()) {
                var characteristics = manager.getCameraCharacteristics(id);
                if (Objects.equals(characteristics.get(CameraCharacteristics.LENS_FACING), selector.lensFacing)) return new CameraInfo(characteristics);
            }
        } catch (CameraAccessException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No camera matches the selector");
    }

    /**
     * Returns a bare Camera and ignores the owner and use cases. CameraX instead binds the use
     * cases to the owner's lifecycle and opens the camera.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        return new Camera() {};
    }
}
