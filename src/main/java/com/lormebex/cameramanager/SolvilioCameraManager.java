package com.lormebex.cameramanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.WindowManager;

import java.util.List;

/**
 * A camera driver: opens the camera onto an AutoFitTextureView, runs the preview and hands each
 * preview frame (luminance first, frame-sized) to the handler last requested.
 */
public abstract class SolvilioCameraManager {

    public static boolean USE_FRONT_CAMERA = false;
    /** Time between refocus attempts while frames arrive, in ms. */
    public static int REFOCUSING_DELAY = 3000;

    /** True while the camera is open. */
    public boolean cameraInitialized = false;
    final WindowManager windowManager;
    int desiredWidth = 1280, desiredHeight = 720;
    /** Preview frame size in sensor (landscape) orientation; null until the camera is open. */
    Point currentResolution;
    private Handler frameHandler;
    private int frameWhat;
    private long lastFocus;

    public interface CameraStateCallback {
        void onOpened();

        void onFailedToOpen(RuntimeException e);
    }

    SolvilioCameraManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /** Opens the camera onto the view's SurfaceTexture, then tells the callback. */
    public abstract void openDriver(Activity activity, AutoFitTextureView view, CameraStateCallback callback);

    public abstract void closeDriver();

    public abstract void startPreview();

    public abstract void stopPreview();

    /** Maximum zoom in percent, -1 when unknown. */
    public abstract int getMaxZoom();

    /** percent is 100 or more; showOSD is for an on-screen zoom display, which these drivers lack. */
    public abstract void setZoom(int percent, boolean showOSD);

    public abstract boolean isTorchAvailable();

    public abstract void setTorch(boolean on);

    /** { lowest, highest } exposure compensation in EV. */
    public abstract float[] getExposureCompensationRange();

    public abstract void setExposureCompensation(float ev);

    abstract void refocus();

    public void setDesiredPreviewSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    /** Of the sizes given, the one nearest the desired preview size; the desired size if none. */
    Point closestSize(List<Point> sizes) {
        Point best = null;
        for (Point s : sizes)
            if (best == null || Math.abs(s.x - desiredWidth) + Math.abs(s.y - desiredHeight)
                    < Math.abs(best.x - desiredWidth) + Math.abs(best.y - desiredHeight))
                best = s;
        return best != null ? best : new Point(desiredWidth, desiredHeight);
    }

    public Point getCurrentResolution() {
        return currentResolution;
    }

    /**
     * Every preview frame goes to this handler as a message (what, arg1 width, arg2 height, obj the
     * frame) until another handler is requested or the preview stops.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        frameHandler = handler;
        frameWhat = what;
    }

    synchronized void stopFrames() {
        frameHandler = null;
    }

    synchronized void deliverFrame(byte[] frame, int width, int height) {
        if (frameHandler != null)
            frameHandler.obtainMessage(frameWhat, width, height, frame).sendToTarget();
        if (System.currentTimeMillis() - lastFocus > REFOCUSING_DELAY) {
            lastFocus = System.currentTimeMillis();
            refocus();
        }
    }

    /** The frame's luminance as an opaque grey bitmap, not rotated. */
    public Bitmap renderCroppedGreyscaleBitmap(byte[] frame, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = 0xFF000000 | (frame[i] & 0xFF) * 0x010101;
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
