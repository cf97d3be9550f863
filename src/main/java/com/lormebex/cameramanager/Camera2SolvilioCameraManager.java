/*
 * Drives the camera through android.hardware.camera2. openDriver picks the lens facing the wanted
 * way, sizes an ImageReader and the view's SurfaceTexture to the YUV output size nearest the
 * desired one, and opens the device on a private HandlerThread. Once onOpened has stored the
 * device, startPreview builds one preview request aimed at both surfaces and opens a session. When
 * the session is ready, repeat sends the request as a repeating request. Torch, zoom crop and
 * exposure live in fields, and each change is pushed by calling repeat again. Every frame's
 * luminance is copied out in onImage and passed to deliverFrame, which also paces refocus.
 */
package com.lormebex.cameramanager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The driver over android.hardware.camera2. Frames come from an ImageReader (YUV, its luminance
 * plane) on the driver's own thread.
 */
public class Camera2SolvilioCameraManager extends SolvilioCameraManager {

    private final android.hardware.camera2.CameraManager manager;
    private CameraCharacteristics characteristics;
    private CameraDevice device;
    private CameraCaptureSession session;
    /**
     * This builder is shared: repeat writes torch, exposure and crop into it, and refocus sets the
     * autofocus trigger on it before building a one-shot capture.
     */
    private CaptureRequest.Builder request;
    private ImageReader reader;
    private Surface previewSurface;
    /**
     * The camera state callbacks, session callbacks, repeating requests and ImageReader frames all
     * run on this thread through handler.
     */
    private HandlerThread thread;
    private Handler handler;
    private boolean torch;
    /**
     * Null until setZoom runs. After that, it goes into every request that repeat builds.
     */
    private Rect crop;
    /**
     * Exposure compensation counted in the device's compensation steps, not in EV.
     */
    private int exposure;

    public Camera2SolvilioCameraManager(WindowManager windowManager, Resources resources,
                                        android.hardware.camera2.CameraManager manager) {
        super(windowManager);
        this.manager = manager;
    }

    @Override
    public void openDriver(Activity activity, AutoFitTextureView view, CameraStateCallback callback) {
        closeDriver(); // a full-screen scan keeps the camera open when it closes; a new surface reopens it
        try {
            String[] ids = manager.getCameraIdList();
            // If no lens faces the wanted way, the first listed camera is used.
            String id = ids[0];
            int facing = USE_FRONT_CAMERA ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
            // Wrapping facing in Integer makes the comparison false when the camera reports no
            // LENS_FACING. The loop stops at the first match.
            for (String cameraId : ids)
                if (Integer.valueOf(facing).equals(manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING))) {
                    id = cameraId;
                    break;
                }
            characteristics = manager.getCameraCharacteristics(id);
            List<Point> sizes = new ArrayList<>();
            // Only sizes the camera can output as YUV_420_888 are offered, because the ImageReader
            // below uses that format.
            for (Size size : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.YUV_420_888))
                sizes.add(new Point(size.getWidth(), size.getHeight()));
            // closestSize scores each size by the summed width and height gaps. With a desired
            // size of 1280x720, 1920x1080 scores 1000 and 1280x960 scores 240, so 1280x960 wins.
            currentResolution = closestSize(sizes);
            thread = new HandlerThread("camera2");
            thread.start();
            handler = new Handler(thread.getLooper());
            // Room for two images lets acquireLatestImage drop an older queued frame instead of
            // stalling the stream.
            reader = ImageReader.newInstance(currentResolution.x, currentResolution.y, ImageFormat.YUV_420_888, 2);
            reader.setOnImageAvailableListener(this::onImage, handler);
            SurfaceTexture texture = view.getSurfaceTexture();
            // The preview buffer gets the same size as the frames, so the transform in
            // updateSizeChange matches what the camera draws.
            texture.setDefaultBufferSize(currentResolution.x, currentResolution.y);
            previewSurface = new Surface(texture);
            // If the view has no size yet, this returns without changing the transform.
            updateSizeChange(activity, view);
            // Opening is asynchronous. The state callbacks below run on handler's thread, so the
            // callbacks to the caller are passed to the UI thread.
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    device = camera;
                    cameraInitialized = true;
                    activity.runOnUiThread(callback::onOpened);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // The device is stored first so that closeDriver closes it.
                    device = camera;
                    closeDriver();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    // An error takes the disconnect path, then reports the failure on the UI
                    // thread.
                    onDisconnected(camera);
                    activity.runOnUiThread(() -> callback.onFailedToOpen(new RuntimeException("Camera error " + error)));
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            // Failures while querying or opening are rethrown unchecked, and the callback is not
            // called for them.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Fits the sensor-oriented preview to the view at the display's rotation. */
    public void updateSizeChange(Activity activity, AutoFitTextureView view) {
        if (currentResolution == null || view.getWidth() == 0 || view.getHeight() == 0)
            return;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, view.getWidth(), view.getHeight());
        // The buffer rectangle has its sides swapped because frames come in sensor (landscape)
        // orientation.
        RectF bufferRect = new RectF(0, 0, currentResolution.y, currentResolution.x);
        float centerX = viewRect.centerX(), centerY = viewRect.centerY();
        // The buffer is centred on the view, and the larger of the two scale ratios makes the
        // preview fill the view. The rotation is 90 × (rotation − 2): ROTATION_90 (1) turns by −90
        // and ROTATION_270 (3) turns by 90. ROTATION_0 keeps the identity matrix.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) view.getHeight() / currentResolution.y, (float) view.getWidth() / currentResolution.x);
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        view.setTransform(matrix);
    }

    @Override
    public void closeDriver() {
        // The session is closed before the device it belongs to.
        stopPreview();
        if (device != null)
            device.close();
        if (reader != null)
            reader.close();
        // quitSafely lets callbacks already queued on the thread finish before its looper ends.
        if (thread != null)
            thread.quitSafely();
        device = null;
        reader = null;
        thread = null;
        cameraInitialized = false;
    }

    @Override
    public void startPreview() {
        // Before onOpened has run there is no device and this does nothing, so callers start the
        // preview after the open callback.
        if (device == null)
            return;
        try {
            request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(previewSurface);
            // Because the reader surface is a target of the same request, every preview frame also
            // reaches onImage.
            request.addTarget(reader.getSurface());
            // Auto mode focuses only when triggered, and refocus supplies those triggers.
            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            // A session may only send to surfaces listed here, so both targets are given.
            device.createCaptureSession(Arrays.asList(previewSurface, reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession configured) {
                    session = configured;
                    // Settings stored while no session existed are applied by this first repeat.
                    repeat();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession failed) {
                }
            }, handler);
        } catch (CameraAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void stopPreview() {
        // Frame delivery stops before the session closes, so no handler gets frames from a closing
        // session.
        stopFrames();
        if (session != null)
            session.close();
        session = null;
    }

    /** Sends the preview request again with the current torch, zoom and exposure. */
    private void repeat() {
        // Without a session the settings only stay in the fields until a session is configured.
        if (session == null)
            return;
        request.set(CaptureRequest.FLASH_MODE, torch ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        request.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposure);
        if (crop != null)
            request.set(CaptureRequest.SCALER_CROP_REGION, crop);
        try {
            session.setRepeatingRequest(request.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            // the session closed meanwhile
        }
    }

    private void onImage(ImageReader imageReader) {
        // acquireLatestImage returns the newest image and discards older ones, or null when none
        // is waiting.
        Image image = imageReader.acquireLatestImage();
        if (image == null)
            return;
        // Plane 0 of YUV_420_888 is the Y (luminance) plane, whose pixel stride is 1.
        Image.Plane luminance = image.getPlanes()[0];
        ByteBuffer buffer = luminance.getBuffer();
        int width = image.getWidth(), height = image.getHeight();
        byte[] frame = new byte[width * height];
        for (int row = 0; row < height; row++) {
            // Rows may be padded, so each row is copied on its own into a packed width × height
            // array. With width 1280 and row stride 1344, row 2 is read from 2688 and written at
            // 2560.
            buffer.position(row * luminance.getRowStride());
            buffer.get(frame, row * width, width);
        }
        // The copy is done, so the image is closed before delivery to free its reader slot.
        image.close();
        deliverFrame(frame, width, height);
    }

    @Override
    void refocus() {
        if (session == null)
            return;
        try {
            // A one-shot capture carries the START trigger. The builder is then set back to IDLE
            // so that requests built later by repeat do not trigger again.
            request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            session.capture(request.build(), null, handler);
            request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (CameraAccessException | IllegalStateException e) {
            // the session closed meanwhile
        }
    }

    @Override
    public int getMaxZoom() {
        Float max = characteristics == null ? null : characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // The maximum digital zoom factor is turned into percent: 4.0 gives 400, and an unopened
        // camera gives -1.
        return max == null ? -1 : Math.round(max * 100);
    }

    /** Crops the sensor's active area round its centre to 100/percent of its size. */
    @Override
    public void setZoom(int percent, boolean showOSD) {
        if (characteristics == null)
            return;
        Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Each side is trimmed by half of (1 − 100/percent) of the sensor size. On a 4000x3000
        // array at 200 percent, dx is 1000 and dy is 750, giving the crop (1000, 750, 3000, 2250),
        // which is half as wide and half as high.
        int dx = Math.round(sensor.width() * (1 - 100f / percent) / 2), dy = Math.round(sensor.height() * (1 - 100f / percent) / 2);
        crop = new Rect(dx, dy, sensor.width() - dx, sensor.height() - dy);
        repeat();
    }

    @Override
    public boolean isTorchAvailable() {
        // A missing FLASH_INFO_AVAILABLE counts as no torch.
        return characteristics != null && Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
    }

    @Override
    public void setTorch(boolean on) {
        // The choice is stored even without a session, and repeat applies it once one exists.
        torch = on;
        repeat();
    }

    @Override
    public float[] getExposureCompensationRange() {
        // Before the camera opens, the range is {0, 0}.
        if (characteristics == null)
            return new float[2];
        Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        float step = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
        // The step count range times the step size gives EV: −12..12 steps of 1/6 give −2..2 EV.
        return new float[] { range.getLower() * step, range.getUpper() * step };
    }

    @Override
    public void setExposureCompensation(float ev) {
        if (characteristics != null) {
            // EV is turned into whole steps: 1.0 EV with a 1/6 step gives 6. Before
            // characteristics are known, the call is ignored.
            exposure = Math.round(ev / characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue());
            repeat();
        }
    }
}
