/*
 * Checks that Stabilization.configure sets the video stabilization capture option on a
 * Preview.Builder only when the back camera lists ON among its available modes. addBackCamera
 * registers a fake camera with Robolectric's CameraManager, which ProcessCameraProvider reads.
 * MainActivityTest reuses addBackCamera for its own setup.
 */
package com.obteria.loupe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class StabilizationTest {
    /** Adds back camera 0, listing the given modes, or no list at all for null. */
    static CameraManager addBackCamera(int[] modes) {
        var characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // For null the key stays unset, so the characteristic reads as absent.
        if (modes != null) shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, modes);
        var manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // The camera id is "0", so each call must be matched by removeCamera before the next one.
        shadowOf(manager).addCamera("0", characteristics);
        return manager;
    }

    /**
     * Returns the stabilization option the built Preview carries, or null when configure set none.
     * The camera is removed again so the next call can add id "0" afresh.
     */
    private static Object configured(int[] modes) throws Exception {
        var manager = addBackCamera(modes); var builder = new Preview.Builder();
        Stabilization.configure(builder, ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA));
        shadowOf(manager).removeCamera("0");
        return builder.build().options.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE);
    }

    @Test public void turnsStabilizationOnOnlyWhenTheCameraListsIt() throws Exception {
        // Mode 1 is CONTROL_VIDEO_STABILIZATION_MODE_ON, so listing it turns stabilization on.
        assertEquals(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON, configured(new int[]{0, 1}));
        // A camera that lists only the off mode gets no option at all, rather than an explicit
        // off.
        assertNull(configured(new int[]{0}));
        assertNull(configured(null));
    }
}
