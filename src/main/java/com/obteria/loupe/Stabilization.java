/*
 * Turns on video stabilization for a camera preview when the camera lists the ON mode among its
 * available modes, setting it as a Camera2 capture request option. If the characteristic is
 * missing or lacks that mode, the builder is left unchanged.
 */
package com.obteria.loupe;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.camera2.interop.Camera2Interop;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.Preview;

final class Stabilization {
    static void configure(Preview.Builder builder, CameraInfo info) {
        var modes = Camera2CameraInfo.from(info).getCameraCharacteristic(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        if (modes == null) return;
        for (int mode : modes) if (mode == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
            new Camera2Interop.Extender<>(builder).setCaptureRequestOption(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, mode); return;
        }
    }
}
