/*
 * Drives the camera through the older android.hardware.Camera API, under the same contract as the
 * camera2 driver. openDriver works synchronously: it opens the lens facing the wanted way, applies
 * the preview size nearest the desired one and auto focus where supported, binds the view's
 * SurfaceTexture and rotation, and calls the callback directly. startPreview hooks the preview
 * callback to deliverFrame, which sends each NV21 buffer, luminance first, to the requested
 * handler and paces refocus. Every setting is a read-modify-write of Camera.Parameters on the open
 * camera.
 */
package com.lormebex.cameramanager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver over android.hardware.Camera. Frames come from the preview callback (NV21, so the
 * luminance comes first) on the thread that opened the camera.
 */
public class CameraManager extends SolvilioCameraManager {

    /** Null until the camera is open. */
    public Camera camera;

    public CameraManager(WindowManager windowManager, Resources resources) {
        super(windowManager);
    }

    @Override
    public void openDriver(Activity activity, AutoFitTextureView view, CameraStateCallback callback) {
        closeDriver(); // a full-screen scan keeps the camera open when it closes; a new surface reopens it
        int facing = USE_FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is used when no camera faces the wanted way.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop counts down and overwrites id on every match, so the lowest-numbered matching
        // camera wins.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                id = i;
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            List<Point> sizes = new ArrayList<>();
            // With no supported sizes reported, closestSize falls back to the desired size itself.
            if (parameters.getSupportedPreviewSizes() != null)
                for (Camera.Size size : parameters.getSupportedPreviewSizes())
                    sizes.add(new Point(size.width, size.height));
            currentResolution = closestSize(sizes);
            parameters.setPreviewSize(currentResolution.x, currentResolution.y);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Auto focus is only set if the camera supports it; otherwise refocus does nothing.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            camera.setPreviewTexture(view.getSurfaceTexture());
            setCameraDisplayOrientation(id, camera);
        } catch (IOException | RuntimeException e) {
            // Whatever was opened is released, the failure is reported, and cameraInitialized
            // stays false.
            closeDriver();
            callback.onFailedToOpen(new RuntimeException(e.getMessage(), e));
            return;
        }
        cameraInitialized = true;
        callback.onOpened();
    }

    /** Turns the preview to the display's rotation (the recipe of Camera.setDisplayOrientation). */
    public void setCameraDisplayOrientation(int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The display rotation constant (0 to 3) times 90 gives degrees.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        // Front cameras are mirrored, so their angle is taken the other way. A back camera mounted
        // at 90 with the display at 90 gives 0. A front camera mounted at 270 with the display at
        // 0 gives 90.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360);
    }

    @Override
    public void closeDriver() {
        // The preview and frame delivery stop before the camera is released.
        stopPreview();
        if (camera != null)
            camera.release();
        camera = null;
        cameraInitialized = false;
    }

    @Override
    public void startPreview() {
        if (camera != null) {
            // The whole NV21 buffer is passed with the preview size, so consumers read its first
            // width × height bytes as luminance.
            camera.setPreviewCallback((data, cam) -> deliverFrame(data, currentResolution.x, currentResolution.y));
            camera.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        stopFrames();
        if (camera != null) {
            // The callback is cleared before the preview stops, so no frame is delivered after
            // this.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    @Override
    void refocus() {
        try {
            // A focus run is only started in auto mode. The null callback means its outcome is not
            // observed.
            if (camera != null && Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode()))
                camera.autoFocus(null);
        } catch (RuntimeException e) {
            // a focus run still going: the next frame after the delay tries again
        }
    }

    @Override
    public int getMaxZoom() {
        if (camera == null)
            return -1;
        Camera.Parameters parameters = camera.getParameters();
        // Zoom ratios are in hundredths, so 100 means 1x. The entry at the highest zoom index is
        // the maximum. A camera without zoom reports 100.
        return parameters.isZoomSupported() ? parameters.getZoomRatios().get(parameters.getMaxZoom()) : 100;
    }

    /** Picks the largest zoom ratio not above percent. */
    @Override
    public void setZoom(int percent, boolean showOSD) {
        if (camera == null || !camera.getParameters().isZoomSupported())
            return;
        Camera.Parameters parameters = camera.getParameters();
        List<Integer> ratios = parameters.getZoomRatios();
        int index = 0;
        // The index advances while the next ratio still fits. With ratios 100, 150, 200, 300 and
        // percent 250, it stops at index 2 (200).
        while (index + 1 < ratios.size() && ratios.get(index + 1) <= percent)
            index++;
        parameters.setZoom(index);
        camera.setParameters(parameters);
    }

    @Override
    public boolean isTorchAvailable() {
        List<String> modes = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public void setTorch(boolean on) {
        // isTorchAvailable also covers a closed camera, so this is a no-op without a camera or
        // torch.
        if (isTorchAvailable()) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    @Override
    public float[] getExposureCompensationRange() {
        // Before the camera opens, the range is {0, 0}.
        if (camera == null)
            return new float[2];
        Camera.Parameters parameters = camera.getParameters();
        float step = parameters.getExposureCompensationStep();
        return new float[] { parameters.getMinExposureCompensation() * step, parameters.getMaxExposureCompensation() * step };
    }

    @Override
    public void setExposureCompensation(float ev) {
        Camera.Parameters parameters = camera == null ? null : camera.getParameters();
        // A step of 0 means compensation is not supported, and checking it also avoids dividing by
        // zero below.
        if (parameters != null && parameters.getExposureCompensationStep() > 0) {
            // EV is rounded to a whole index: 1.0 EV with a 0.5 step gives 2.
            parameters.setExposureCompensation(Math.round(ev / parameters.getExposureCompensationStep()));
            camera.setParameters(parameters);
        }
    }
}
