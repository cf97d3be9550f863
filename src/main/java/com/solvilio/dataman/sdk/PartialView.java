/*
 * Embeds a barcode-scanning camera preview in a host container and feeds its frames to the
 * BarcodeScanner decoder. startPartialScanner posts UiTask 0, which builds the view tree; when the
 * texture surface becomes available, UiTask 3 opens the camera, and MyResponseCallback.onOpened
 * starts the preview and requests frames on a Handler backed by FrameCallback. FrameCallback hands
 * each frame to processPreviewFrame, which decodes on worker threads and posts any results back as
 * message 3 for the connector's foundBarcode. The connector's state field is the shared gate:
 * while it is 1, no decode thread starts and running ones drop their output. Percentage regions of
 * interest are mapped through the camera field of view and the display rotation into decoder
 * scanning and target rectangles, and some nested helpers also serve battery, heartbeat and
 * disconnect handling for the system object.
 */
package com.solvilio.dataman.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.Bisnis.AstraOtoshop.R;
import com.lormebex.BarcodeScanner;
import com.lormebex.cameramanager.AutoFitTextureView;
import com.lormebex.cameramanager.Camera2SolvilioCameraManager;
import com.lormebex.cameramanager.CameraManager;
import com.lormebex.cameramanager.SolvilioCameraManager;
import com.lormebex.mwoverlay.MWOverlay;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Connects the camera preview to the BarcodeScanner decoder. UiTask tasks build and lay out
 * the views on the UI thread, preview frames are decoded on worker threads, and the last raw and
 * last decoded frames are kept so bitmaps can be rendered later.
 */
final class PartialView implements TextureView.SurfaceTextureListener {

    /**
     * Gives getCameraFOV its fallback view size while no container is set, and the density for the
     * dp-to-pixel conversions used to place the soft trigger button.
     */
    final DisplayMetrics displayMetrics;
    private final WindowManager windowManager;
    ViewGroup rlCameraContainer;
    RelativeLayout rlFullScreen;
    RelativeLayout rlSurfaceContainer;
    ProgressBar pbProgress;
    /**
     * Holds the state that every task and callback here shares: the context, the camera manager,
     * the overlay, the scan parameters and the state field that gates decoding. The context must
     * be an Activity, because it is cast for runOnUiThread and the layout inflater.
     */
    final CameraConnector cameraConnector;
    ScrollView scrollView;
    /**
     * ROI in percent of the preview. setDecoderROI keeps right and bottom as extents measured from
     * left and top, and setAutoRect replaces it with the copy mapped for the display rotation.
     */
    private Rect RECT_ROI = new Rect();
    /**
     * True after setDecoderROI received pixel values; getDecoderROI then returns param_RECT_ROI as
     * given instead of converting percentages.
     */
    private boolean is_param_RECT_ROI_pxValues = false;
    /**
     * Requested torch state. toggleFlash flips it even on devices without a torch, and
     * turnFlash_ON_OFF compares against it, so it can differ from param_lightInternalEnable.
     */
    private boolean flashOn = false;
    AutoFitTextureView surfaceView;
    public ImageButton closeButton;
    ImageButton zoomButton;
    ImageButton flashButton;
    RelativeLayout overlayView;
    RelativeLayout softButton;
    /**
     * Receives preview frames and decode results through FrameCallback. UiTask case 0 or 3 creates
     * it when it is null and case 1 sets it to null, so each start after a close gets a new
     * Handler with a new FrameCallback.
     */
    Handler handler;

    ProgressBar pBar;
    /**
     * Number of decode threads still running. processPreviewFrame starts no new thread once this
     * reaches param_maxThreads. It counts each thread in before starting it, and the thread counts
     * itself out when it ends.
     */
    final AtomicInteger activeThreads = new AtomicInteger();
    /**
     * Luminance buffer of the most recent preview frame, or the greyscale pixels from scanImage,
     * held by reference; getLastFrame renders it with the width and height stored alongside.
     */
    private byte[] theLastFrame = null;
    public int theLastFrameOrientation = 0;
    private int theLastFrameWidth = 0;
    private int theLastFrameHeight = 0;
    /**
     * Buffer of the latest frame that produced results: the private clone in processPreviewFrame,
     * or the greyscale pixels in scanImage. getLastDecodedFrame falls back to the last raw frame
     * while this is null.
     */
    byte[] theLastDFrame = null;
    int theLastDFrameWidth = 0;
    int theLastDFrameHeight = 0;
    /**
     * Set on the first message FrameCallback handles; after that storeFirstFrame leaves the
     * last-frame fields to processPreviewFrame and scanImage.
     */
    private boolean frameRefObtained = false;
    /**
     * Milliseconds counted so far by updateProgress; the bar shows the maximum minus this value,
     * so it empties as the count grows. resetProgressBar sets it back to 0.
     */
    int progressBarCurrentDuration = 0;
    Handler progressHandler;
    DataManSystem.HeartbeatTask progressUpdaterTask;
    /**
     * The same seventeen values the constructor passes to MWBsetScanningRect; setAutoRect and
     * scanImage loop over this array so each one gets the same rectangle.
     */
    private final int[] masks = { 32, 256, 8, 512, 128, 2, 16, 64, 1, 4, 1024,
            2048, 4096, 8192, 16384, 32768, 65536 };

    /**
     * Fills in a default camera resolution, computes the field of view and gives the decoder its
     * starting configuration: every mask scans the full rectangle, and results come back in type
     * 2, the only type processPreviewFrame parses. startingState is set to 1, so when the preview
     * starts (a UiTask case 0 restart or MyResponseCallback.onOpened) state becomes 1. No decode
     * thread then starts until something such as turnDecoder_ON_OFF(true) sets another value.
     */
    public PartialView(ViewGroup rlCameraContainer, WindowManager windowManager, DisplayMetrics displayMetrics, CameraConnector cameraConnector) {
        this.windowManager = windowManager;
        this.displayMetrics = displayMetrics;
        this.cameraConnector = cameraConnector;
        // Until the camera reports its size, a 16:9 frame is assumed: portrait 720x1280 at
        // ROTATION_0 and landscape 1280x720 for every other rotation. A resolution that is already
        // set is left untouched.
        if (cameraConnector.cameraResolution == null) {
            int displayRotation = windowManager.getDefaultDisplay().getRotation();
            if (displayRotation == Surface.ROTATION_0) {
                cameraConnector.cameraResolution = new Point(720, 1280);
            } else {
                cameraConnector.cameraResolution = new Point(1280, 720);
            }
        }
        this.rlCameraContainer = rlCameraContainer;
        // The container may not be laid out yet. With a width and height of 0 the view ratio is
        // NaN, no comparison in getCameraFOV holds, and the whole frame is returned.
        cameraConnector.cameraFOV = getCameraFOV();
        // Full-frame scanning rectangles for all seventeen masks. setAutoRect narrows them once
        // the ROI and the view sizes are known, and scanImage resets them to 0, 0, 100, 100.
        BarcodeScanner.MWBsetDirection(3);
        BarcodeScanner.MWBsetScanningRect(256, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(8, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(512, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(32, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(128, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(2, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(16, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(64, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(1, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(4, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(1024, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(2048, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(4096, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(8192, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(16384, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(32768, cameraConnector.RECT_FULL);
        BarcodeScanner.MWBsetScanningRect(65536, cameraConnector.RECT_FULL);
        // processPreviewFrame only parses output while MWBgetResultType() returns 2, so a
        // different result type set here would make the live preview report nothing.
        cameraConnector.commandBridge.resetSDK(false);
        BarcodeScanner.MWBsetParam(4, 16, 0);
        BarcodeScanner.MWBsetResultType(2);
        cameraConnector.startingState = 1;
    }

    // Advances the progress bar countdown by 250
    static void updateProgress(PartialView view) {
        // Called once per tick with a fixed step of 250 ms. With a maximum of 5000, after four
        // ticks the count is 1000 and the bar shows 4000. pbProgress is null until the overlay is
        // inflated, and then only the count moves.
        view.progressBarCurrentDuration += 250;
        if (view.pbProgress != null) {
            view.pbProgress.setProgress(view.pbProgress.getMax() - view.progressBarCurrentDuration);
        }
    }

    // Keeps a reference to the first preview frame received
    void storeFirstFrame(Message msg) {
        // Only the first call records anything; later calls return at once. The message's obj,
        // arg1 and arg2 are read as the frame, its width and its height, and the display rotation
        // is saved when the container is attached to a display.
        if (!frameRefObtained) {
            frameRefObtained = true;
            if (msg.obj != null) {
                theLastFrame = (byte[]) msg.obj;
                theLastFrameWidth = msg.arg1;
                theLastFrameHeight = msg.arg2;
                if (rlCameraContainer != null) {
                    Display disp = rlCameraContainer.getDisplay();
                    if (disp != null) {
                        theLastFrameOrientation = disp.getRotation();
                    }
                }
            }
        }
    }

    /**
     * Records the incoming frame as the last one and then, if a slot is free and decoding is not
     * stopped, decodes it on a new thread. Each frame gets at most one thread; a frame that
     * arrives while param_maxThreads threads are running is only kept as theLastFrame. Results
     * travel back to the handler as message 3 with the scan time in arg1, and an empty decode
     * sends message 4.
     */
    void processPreviewFrame(final byte[] frame, final int frameWidth, final int frameHeight) {
        // param_maxThreads is clamped to MAX_THREADS on each call, so a larger configured value is
        // lowered in the connector itself.
        if (cameraConnector.param_maxThreads > cameraConnector.MAX_THREADS)
            cameraConnector.param_maxThreads = cameraConnector.MAX_THREADS;

        if (frame != null) {
            // Save a copy of the last frame
            theLastFrame = frame;
            theLastFrameWidth = frameWidth;
            theLastFrameHeight = frameHeight;
            if (rlCameraContainer != null) {
                Display disp = rlCameraContainer.getDisplay();
                if (disp != null) {
                    theLastFrameOrientation = disp.getRotation();
                }
            }
        }

        // Counting the thread in before start() keeps the next frame from seeing a free slot while
        // this thread is still starting. While state is 1 no thread starts at all.
        if (activeThreads.get() < cameraConnector.param_maxThreads
                && cameraConnector.state != 1) {
            activeThreads.incrementAndGet();
            new Thread(new Runnable() {
                public void run() {
                    final int symCount;
                    long scanTimeStart;
                    // Scan while we are in waiting mode...
                    byte[] clonerawData = frame.clone();
                    scanTimeStart = System.currentTimeMillis();
                    byte[] scanResultBytes = BarcodeScanner.MWBscanGrayscaleImage(
                            clonerawData,
                            frameWidth,
                            frameHeight);
                    int scanTime = (int) (System.currentTimeMillis() - scanTimeStart);

                    // State may have become 1 during the scan, because another thread found a code
                    // or the scanner was closed. The result is then dropped, and the thread counts
                    // itself out before returning.
                    if (cameraConnector.state == 1) {
                        activeThreads.decrementAndGet();
                        return;
                    }
                    final ArrayList<BarcodeScanner.MWResult> resultArray = new ArrayList<BarcodeScanner.MWResult>();
                    // A null result means nothing was found. With results, count entries are
                    // copied out of the MWResults wrapper into resultArray.
                    if (scanResultBytes != null
                            && BarcodeScanner.MWBgetResultType() == 2) {
                        BarcodeScanner.MWResults mwResults = new BarcodeScanner.MWResults(scanResultBytes);
                        symCount = mwResults.count;
                        for (int i = 0; i < symCount; ++i) {
                            resultArray.add(mwResults.getResult(i));
                        }
                    }
                    if (resultArray.size() > 0) {
                        // State is set to 1 before the message is posted, so threads that are
                        // still scanning discard their output and no new thread starts.
                        cameraConnector.state = 1;
                        // Save a copy of the last decoded frame
                        if (frame != null) {
                            theLastDFrame = clonerawData;
                            theLastDFrameWidth = frameWidth;
                            theLastDFrameHeight = frameHeight;
                        }
                        for (BarcodeScanner.MWResult res : resultArray) {
                            BarcodeScanner.MWBsetDuplicate(res.bytes, res.bytesLength);
                        }
                        // Message.obtain accepts a null handler; the message then has no target
                        // and is not sent.
                        Message msg = Message.obtain(handler, 3,
                                resultArray);
                        if (msg != null) {
                            msg.arg1 = scanTime;
                            if (msg.getTarget() != null)
                                msg.sendToTarget();
                        }
                    } else if (handler != null) {
                        // FrameCallback has no case for 4, so a frame without results only
                        // triggers its common per-message handling.
                        Message msg = Message.obtain(handler, 4);
                        if (msg != null) {
                            if (msg.getTarget() != null)
                                msg.sendToTarget();
                        }
                    }
                    // Reached on every path except the early return above, which decrements on its
                    // own, so each thread that finishes normally frees its slot.
                    activeThreads.decrementAndGet();
                }
            }).start();
        }
    }

    /**
     * Applies connector.zoomLevel to the camera and to the zoom button icon. Level 0 is always 100
     * percent, and levels 1 and 2 use firstZoom and secondZoom; showOSD is passed through to
     * setZoom. Any other level value changes nothing.
     */
    public final void updateZoom(boolean showOSD) {
        // If either configured level is 0, the defaults 150 and 300 percent are used; otherwise
        // updateZoomLevels derives firstZoom and secondZoom from the parameters.
        if (cameraConnector.param_ZoomLevel1 == 0 || cameraConnector.param_ZoomLevel2 == 0) {
            cameraConnector.firstZoom = 150;
            cameraConnector.secondZoom = 300;
        } else {
            cameraConnector.updateZoomLevels();
        }
        switch (cameraConnector.zoomLevel) {
            case 2: // second zoom level
                // A percentage below 100 is not applied, so the camera keeps its current zoom
                // while the icon still changes.
                if (cameraConnector.secondZoom >= 100)
                    cameraConnector.solvilioCameraManager.setZoom(cameraConnector.secondZoom, showOSD);
                if (zoomButton != null)
                    zoomButton.setImageResource(R.drawable.zoom_out);
                break;
            case 1: // first zoom level
                if (cameraConnector.firstZoom >= 100)
                    cameraConnector.solvilioCameraManager.setZoom(cameraConnector.firstZoom, showOSD);
                if (zoomButton != null)
                    zoomButton.setImageResource(R.drawable.zoom);
                break;
            case 0: // no zoom (100%)
                cameraConnector.solvilioCameraManager.setZoom(100, showOSD);
                if (zoomButton != null)
                    zoomButton.setImageResource(R.drawable.zoom);
                break;
        }
    }
    /**
     * Posts UiTask case 1, which stops decoding, switches off the torch, stops the preview and
     * hides or removes the views; runOnUiThread lets this be called from any thread.
     */
    public final void closeScanner() {
        ((Activity) cameraConnector.mContext).runOnUiThread(new UiTask(this, 1));
    }
    /**
     * Maps a percentage ROI given as left, top, width, height onto the display rotation and
     * returns it in the same form, packed into a RectF. ROTATION_0 selects row 1, ROTATION_270 row
     * 2 and any other rotation row 0, and column 0 of the chosen row is used; row 0 returns the
     * input unchanged.
     */
    private RectF mapROI_toTopLeft(float X1, float Y1, float X2, float Y2) {
        //Angle of rotation
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int anglePosition = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                anglePosition = 1;
                break;
            case Surface.ROTATION_270:
                anglePosition = 2;
                break;
        }
        // Example with X1 10, Y1 20, X2 30, Y2 40: row 1, column 0 gives left 20, top 100 - 30 -
        // 10 = 60, width 40, height 30, so the axes are exchanged and the vertical offset is
        // measured from the other edge. Row 2, column 0 gives 60, 40, 30, 40.
        float[][][] mappedValues = new float[][][]{
                // array used to calculate the rectangle based on the rotation degree to map the ROI according to the rotation of the CAMERA
                {{X1, Y1, X2, Y2}, {100 - Y1 - Y2, X1, Y2, X2}, {100 - X1 - X2, 100 - Y1 - Y2, X2, Y2}},
                {{Y1, 100 - X2 - X1, Y2, X2}, {X1, Y1, X2, Y2}, {100 - Y1 - Y2, 100 - X2 - X1, Y2, X2}},
                {{100 - X1 - X2, 100 - Y2 - Y1, X2, Y2}, {Y1, 100 - X1 - X2, Y2, X2}, {X1, Y1, X2, Y2}}
        };
        return toRectF(mappedValues[anglePosition][0]);
    }
    /**
     * Copies the four values in order into left, top, right and bottom; callers read right and
     * bottom as width and height.
     */
    private RectF toRectF(float[] points) {
        return new RectF(points[0], points[1], points[2], points[3]);
    }
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The size change is handled on the UI thread by UiTask's default case, which acts only for
     * the Camera2 based manager.
     */
    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {

        ((Activity) cameraConnector.mContext).runOnUiThread(new UiTask(this, 4));

    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself. ConfigButtonArea
     * case 0 releases it 200 ms later.
     */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Wait 200 ms before releasing the surfacetexture
        new Handler().postDelayed(new ConfigButtonArea(0, this, surface), 200L);

        return false;
    }

    /**
     * Posts UiTask case 3, which opens the camera on this surface; the preview and the frame
     * requests follow in MyResponseCallback.onOpened.
     */
    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ((Activity) cameraConnector.mContext).runOnUiThread(new UiTask(this, 3));
    }

    /**
     * Reacts only when the container's bounds actually change, and treats each such change as a
     * rotation. It resets the legacy camera's display orientation, exchanges the axes of
     * cameraResolution, redoes the layout through UiTask case 2, and recomputes the field of view
     * and the decoder rectangles. Example: 720x1280 becomes 1280x720.
     */
    final View.OnLayoutChangeListener contentLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                   final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                if (cameraConnector.solvilioCameraManager instanceof CameraManager &&
                        ((CameraManager) cameraConnector.solvilioCameraManager).camera != null)
                    ((CameraManager) cameraConnector.solvilioCameraManager)
                            .setCameraDisplayOrientation(SolvilioCameraManager
                                            .USE_FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT
                                            : Camera.CameraInfo.CAMERA_FACING_BACK,
                                    ((CameraManager) cameraConnector.solvilioCameraManager).camera);

                // flip the values on the Point for the resulting X/Y coordinates
                int swap = cameraConnector.cameraResolution.x;
                cameraConnector.cameraResolution.x = cameraConnector.cameraResolution.y;
                cameraConnector.cameraResolution.y = swap;
                // configure the rlCameraContainer for our custom preview size.
                ((Activity) cameraConnector.mContext).runOnUiThread(new UiTask(PartialView.this, 2));
                cameraConnector.cameraFOV = getCameraFOV();
                // For a pixel ROI only setAutoRect has to run again: checkDevOrientation is false,
                // so the zero array is ignored and the stored percentages are reused.
                if (!cameraConnector.usePercentageROI)
                    setDecoderROI(new int[4], cameraConnector.usePercentageROI, false);

            }
        }
    };
    /**
     * Without a torch the request is still flipped, but the button is hidden and the internal
     * light parameter is forced to false. With a torch the button icon, the torch and
     * param_lightInternalEnable all follow the new state. postInvalidate lets a call from a non-UI
     * thread redraw the button.
     */
    final void toggleFlash() {
        flashOn = !flashOn;
        if (cameraConnector.solvilioCameraManager.isTorchAvailable()) {
            if (flashButton != null) {
                if (flashOn)
                    flashButton.setImageResource(R.drawable.flashbuttonon);
                else
                    flashButton.setImageResource(R.drawable.flashbuttonoff);
                flashButton.postInvalidate();
            }
            cameraConnector.solvilioCameraManager.setTorch(flashOn);
            cameraConnector.param_lightInternalEnable = flashOn;
        } else {
            if (flashButton != null)
                flashButton.setVisibility(View.GONE);
            cameraConnector.param_lightInternalEnable = false;
        }
    }

    /**
     * Returns the part of the camera frame the container actually shows, as {left, right, top,
     * bottom} in camera pixels; note the order. The frame is taken to fill the view at its own
     * aspect ratio, so the side that overflows is cropped equally at both ends.
     */
    public final int[] getCameraFOV() {
        float viewWidth;
        float viewHeight;
        if (rlCameraContainer == null) {
            Point localSize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
            viewWidth = localSize.x;
            viewHeight = localSize.y;
        } else {
            viewWidth = rlCameraContainer.getWidth();
            viewHeight = rlCameraContainer.getHeight();
        }
        float viewRatio = viewWidth / viewHeight;
        float imageRatio = cameraConnector.cameraResolution.x / (float) cameraConnector.cameraResolution.y;
        int image_FOV_L = 0; // X1 point (left)
        int image_FOV_T = 0; // Y1 point (top)
        int image_FOV_R = cameraConnector.cameraResolution.x; // X2 point (right)
        int image_FOV_B = cameraConnector.cameraResolution.y; // Y2 point (bottom)
        Rect rectROI = new Rect(image_FOV_L, image_FOV_T, image_FOV_R, image_FOV_B);
        float ratioFactor;
        // Equal ratios return the whole frame. A NaN view ratio does too, because every comparison
        // with NaN is false and the unchanged rectangle is returned below.
        if (viewRatio == imageRatio)
            return new int[]{rectROI.left, rectROI.right, rectROI.top, rectROI.bottom}; // Exit if the aspect ration of both camera and surface view are the same
        else if (viewRatio > imageRatio) { // view is wider than the camera frame: crop top and bottom
            // Example: a 1080x1800 view (0.6) against a 720x1280 frame (0.5625). Scaled to the
            // view width, the frame is 1080 / 720 * 1280 = 1920 tall, 120 more than the view, so
            // ratioFactor is 120 / 1920 = 0.0625. Then top = round(0.03125 * 1280) = 40 and bottom
            // = round(0.9375 * 1280) + 40 = 1240.
            ratioFactor = viewWidth / image_FOV_R * image_FOV_B;
            ratioFactor = (ratioFactor - viewHeight) / ratioFactor;
            rectROI.left = (image_FOV_L);
            rectROI.top = (Math.round((ratioFactor / 2) * image_FOV_B));
            rectROI.right = image_FOV_R;
            rectROI.bottom = Math.round(((1 - ratioFactor) * image_FOV_B) + rectROI.top);
        } else if (viewRatio < imageRatio) { // view is taller than the camera frame: crop left and right
            // Example: a 1000x2000 view (0.5) against 720x1280. Scaled to the view height, the
            // frame is 2000 / 1280 * 720 = 1125 wide, so ratioFactor is 125 / 1125, about 0.111.
            // Then left = round(0.0556 * 720) = 40 and right = round(0.889 * 720) + 40 = 680.
            ratioFactor = viewHeight / image_FOV_B * image_FOV_R;
            ratioFactor = (ratioFactor - viewWidth) / ratioFactor;
            rectROI.left = (Math.round((ratioFactor / 2) * image_FOV_R));
            rectROI.top = (image_FOV_T);
            rectROI.right = Math.round(((1 - ratioFactor) * image_FOV_R) + rectROI.left);
            rectROI.bottom = image_FOV_B;
        }
        return new int[]{rectROI.left, rectROI.right, rectROI.top, rectROI.bottom};
    }

    /**
     * Returns {left, right, top, bottom} from one of three sources. With usePercentageROI it
     * returns the stored percentages unchanged, and after a pixel ROI from setDecoderROI it
     * returns the stored pixels. Otherwise it converts the percentages to camera pixels inside the
     * current field of view, which also refreshes cameraConnector.cameraFOV.
     */
    public final int[] getDecoderROI(boolean usePercentageROI) {
        int[] localROI;
        if (usePercentageROI) {
            localROI = new int[4];
            Rect percentageROI = cameraConnector.param_RECT_ROI_p;
            localROI[0] = percentageROI.left;
            localROI[1] = percentageROI.right;
            localROI[2] = percentageROI.top;
            localROI[3] = percentageROI.bottom;
        } else if (is_param_RECT_ROI_pxValues) {
            localROI = new int[4];
            Rect pixelsROI = cameraConnector.param_RECT_ROI;
            localROI[0] = pixelsROI.left;
            localROI[1] = pixelsROI.right;
            localROI[2] = pixelsROI.top;
            localROI[3] = pixelsROI.bottom;
        } else {// Convert % to pixels:
            // The percentage right and bottom are extents. Example: FOV {0, 720, 40, 1240} with
            // ROI left 10, right 80, top 20, bottom 60 gives left 72, right 576 + 72 = 648, top
            // 240 + 40 = 280 and bottom 720 + 280 = 1000.
            int[] fov = cameraConnector.cameraFOV = getCameraFOV();
            RectF mappedROI = new RectF();
            float width = fov[1] - fov[0];
            float height = fov[3] - fov[2];
            Rect percentageROI = cameraConnector.param_RECT_ROI_p;
            mappedROI.left = (width * (percentageROI.left / 100f)) + fov[0];
            mappedROI.right = (width * (percentageROI.right / 100f)) + mappedROI.left;
            mappedROI.top = (height * (percentageROI.top / 100f)) + fov[2];
            mappedROI.bottom = (height * (percentageROI.bottom / 100f)) + mappedROI.top;
            localROI = new int[]{Math.round(mappedROI.left), Math.round(mappedROI.right), Math.round(mappedROI.top), Math.round(mappedROI.bottom)};
        }
        return localROI;

    }
    /**
     * Renders the last frame that produced results through the camera manager, and falls back to
     * the last raw frame when there is none. Any exception from rendering yields null, as does
     * having no frame at all.
     */
    public final Bitmap getLastDecodedFrame() {
        if (theLastDFrame != null) {
            Bitmap bM;
            try {
                bM = cameraConnector.solvilioCameraManager.renderCroppedGreyscaleBitmap(
                        theLastDFrame,
                        theLastDFrameWidth,
                        theLastDFrameHeight);
            } catch (Exception e) {
                return null;
            }
            return bM;
        } else {
            return getLastFrame();
        }
    }
    public final Bitmap getLastFrame() {
        if (theLastFrame != null) {
            Bitmap bM;
            try {
                bM = cameraConnector.solvilioCameraManager.renderCroppedGreyscaleBitmap(
                        theLastFrame,
                        theLastFrameWidth,
                        theLastFrameHeight);
            } catch (Exception e) {
                return null;
            }
            return bM;
        }
        return null;
    }
    /**
     * Stops any running countdown, then either hides the bar (duration 0) or restarts it with
     * duration as the maximum. Each restart makes a new Handler and HeartbeatTask and runs the
     * task at once on the calling thread. new Handler() needs a thread with a Looper, such as the
     * UI thread. A null pbProgress ends the method after the old task has been cancelled.
     */
    public final void resetProgressBar(int duration) {
        if (progressHandler != null) {
            try {
                if (progressHandler != null && progressUpdaterTask != null)
                    progressHandler.removeCallbacks(progressUpdaterTask);
                progressHandler = null;
                progressUpdaterTask = null;
            } catch (Exception ex) {
                // Don't care
            }
        }
        if (null == pbProgress)
            return;
        if (duration == 0) {
            pbProgress.setVisibility(View.GONE);
            return;
        } else
            pbProgress.setVisibility(View.VISIBLE);
        progressBarCurrentDuration = 0;
        pbProgress.setMax(duration);
        progressHandler = new Handler();
        progressUpdaterTask = new DataManSystem.HeartbeatTask(this);
        progressUpdaterTask.run();
    }

    /**
     * Children are detached before the references are cleared. rlFullScreen is removed from its
     * parent last, while it is still referenced. A null rlFullScreen makes UiTask case 0
     * rebuild the whole tree.
     */
    public final void resetScannerViews() {

        // softButton is detached with the other children of rlSurfaceContainer and its reference
        // is dropped as well, so a later UiTask case 0 attaches a soft button only if
        // setSoftTrigger supplies one again.
        if (rlSurfaceContainer != null) {
            rlSurfaceContainer.removeAllViews();
        }
        if (scrollView != null) {
            scrollView.removeView(rlSurfaceContainer);
        }
        if (rlFullScreen != null) {
            rlFullScreen.removeAllViews();
        }
        flashButton = null;
        zoomButton = null;
        closeButton = null;
        overlayView = null;
        softButton = null;
        surfaceView = null;
        rlSurfaceContainer = null;
        scrollView = null;
        pBar = null;
        if (rlFullScreen != null && rlFullScreen.getParent() != null) {
            ((ViewGroup) rlFullScreen.getParent()).removeView(rlFullScreen);
        }
        rlFullScreen = null;
    }

    /**
     * Decodes a still image given as encoded bytes in any format BitmapFactory reads, instead of a
     * preview frame. It reports through cameraConnector.foundImageBarcode once on each path, with
     * an empty list when nothing could be read or found. The grey pixels become the last frame,
     * and also the last decoded frame when something was found.
     */
    public final void scanImage(int imageSize, final byte[] rawImage) {

        ImageInfo img = null;
        // The declared size must match the array length; otherwise the image is skipped and an
        // empty result with scan time 0 is reported. The first decode, with inJustDecodeBounds,
        // reads only the dimensions. Bytes BitmapFactory cannot read leave them at 0 or below,
        // which also ends in the empty result.
        if (rawImage.length == imageSize) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(rawImage, 0, imageSize, bitmapOptions);
            int imgH = bitmapOptions.outHeight;
            int imgW = bitmapOptions.outWidth;
            if (imgH > 0 && imgW > 0) {
                int scale = 1;
                // Halves both sides until neither exceeds 3000, doubling the sample size each
                // time. Example: 8000x6000 becomes 4000x3000 and then 2000x1500, so inSampleSize
                // is 4.
                while (imgH > 3000 || imgW > 3000) {
                    imgH /= 2;
                    imgW /= 2;
                    scale *= 2;
                }
                bitmapOptions.inJustDecodeBounds = false;
                bitmapOptions.inSampleSize = scale;
                Bitmap bitmap = null;
                bitmap = BitmapFactory.decodeByteArray(rawImage, 0, imageSize, bitmapOptions);
                if (bitmap != null) {
                    // The decoded bitmap is drawn at the origin onto an ARGB_8888 bitmap of
                    // exactly imgW by imgH, so getPixels reads a buffer of that size in one known
                    // format, whatever config BitmapFactory chose.
                    Bitmap argbBitmap = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(argbBitmap);
                    canvas.drawBitmap(bitmap, 0, 0, new Paint());
                    int[] argb = new int[imgW * imgH];
                    argbBitmap.getPixels(argb, 0, imgW, 0, 0, imgW, imgH);
                    img = new ImageInfo(imgW, imgH);
                    for (int i = 0; i < argb.length; i++) {
                        int R = (argb[i] >> 16) & 0xFF;
                        int G = (argb[i] >> 8) & 0xFF;
                        int B = (argb[i]) & 0xFF;
                        // The grey value uses the 0.299, 0.587, 0.114 luma weights: pure red (255,
                        // 0, 0) gives 76 and pure green gives 149. The clamps keep the value
                        // within 0 to 255 before the byte cast.
                        int grey = (int) (0.114 * B + (0.587 * G + 0.299 * R));

                        if (grey < 0) {
                            grey = 0;
                        }
                        if (grey > 255) {
                            grey = 255;
                        }
                        img.getPixels()[i] = (byte) grey;
                    }
                    argbBitmap.recycle();
                    bitmap.recycle();
                }
            }
        }

        if (img != null) {
            // Save a copy of the last frame
            if (img.getPixels() != null) {
                theLastFrame = img.getPixels();
                theLastFrameWidth = img.getWidth();
                theLastFrameHeight = img.getHeight();
                // A still image carries no display rotation, so the orientation is fixed at
                // ROTATION_90 for anything that later reads theLastFrameOrientation.
                theLastFrameOrientation = Surface.ROTATION_90;
            }
            // Every mask's scanning rectangle is set to the whole image, because a still image is
            // searched without the preview ROI.
            for (int mask : masks) {
                BarcodeScanner.MWBsetScanningRect(mask, 0, 0, 100, 100);
            }
            byte[] scanResults = null;
            int scanTime = 0;
            // For a single code, effort levels 1 to 5 are tried in turn until one returns a
            // result, and scanTime covers only the last attempt. For several codes, one pass at
            // level 4 is made. Either way, the configured param_effortLevel is restored
            // afterwards.
            if (cameraConnector.param_numberOfCodes <= 1) {
                for (int i = 1; i <= 5; ++i) {
                    BarcodeScanner.MWBsetLevel(i);
                    long scanTimeStart = System.currentTimeMillis();
                    scanResults = BarcodeScanner.MWBscanGrayscaleImage(img.getPixels(), img.getWidth(), img.getHeight());
                    scanTime = (int) (System.currentTimeMillis() - scanTimeStart);
                    if (scanResults != null) {
                        break;
                    }
                }
            } else {
                BarcodeScanner.MWBsetLevel(4);
                long scanTimeStart = System.currentTimeMillis();
                scanResults = BarcodeScanner.MWBscanGrayscaleImage(img.getPixels(), img.getWidth(), img.getHeight());
                scanTime = (int) (System.currentTimeMillis() - scanTimeStart);
            }
            BarcodeScanner.MWBsetLevel(cameraConnector.param_effortLevel);
            final ArrayList<BarcodeScanner.MWResult> resultArray = new ArrayList<>();
            if (scanResults != null) {
                BarcodeScanner.MWResults mwResults = new BarcodeScanner.MWResults(scanResults);
                if (mwResults.count > 0) {
                    // Save a copy of the last decoded frame
                    if (img.getPixels() != null) {
                        theLastDFrame = img.getPixels();
                        theLastDFrameWidth = img.getWidth();
                        theLastDFrameHeight = img.getHeight();
                    }
                    for (int i = 0; i < mwResults.count; ++i) {
                        resultArray.add(mwResults.getResult(i));
                    }
                    cameraConnector.foundImageBarcode(scanTime, resultArray);
                } else {
                    cameraConnector.foundImageBarcode(scanTime, resultArray);
                }
            } else {
                cameraConnector.foundImageBarcode(scanTime, resultArray);
            }
        } else {
            cameraConnector.foundImageBarcode(0, new ArrayList<BarcodeScanner.MWResult>());
        }
    }

    // call this whenever there's a need to start the scanner
    public final void startPartialScanner() {
        // Without the CAMERA permission nothing happens: no view is built and no callback reports
        // the refusal. With it, the overlay is unpaused and UiTask case 0 either builds the views
        // or restarts the preview.
        if ((cameraConnector.mContext.getPackageManager()
                .checkPermission(Manifest.permission.CAMERA, cameraConnector.mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)) {
            cameraConnector.mwOverlay.setPaused(cameraConnector.mContext, false);
            ((Activity) cameraConnector.mContext).runOnUiThread(new UiTask(this, 0));
        }
    }

    /**
     * The assignment is posted to the UI thread so it is ordered with the UiTask work there.
     * UiTask case 0 places this layout as a 70 dp square at the top centre of the surface
     * container, and case 2 sets its top margin.
     */
    public final void setSoftTrigger(final RelativeLayout softButn) {
        ((Activity) cameraConnector.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                softButton = softButn;
            }
        });
    }

    /**
     * Translates the percentage ROI and the optional decoding target into decoder percentages of
     * the camera frame. It runs only while rlFullScreen exists, and then reads surfaceView and
     * scrollView, which UiTask case 0 creates together with it.
     */
    public final void setAutoRect() {
        if (rlFullScreen != null) {
            float Xfactor, Yfactor, XfModifier, YfModifier;
            // Modifier is the fraction of the surface hidden on one side, assuming the overflow is
            // split evenly between both ends, and factor is the fraction left visible. Example: a
            // 1080x2160 surface in a 1080x1800 scroll view gives XfModifier 0, YfModifier 180 /
            // 2160, about 0.083, Xfactor 1 and Yfactor about 0.833.
            XfModifier = ((surfaceView.getWidth() - scrollView
                    .getWidth()) / 2.0F) / surfaceView.getWidth();
            YfModifier = ((surfaceView.getHeight() - scrollView
                    .getHeight()) / 2.0F) / surfaceView.getHeight();
            Xfactor = ((float) scrollView.getWidth()) / surfaceView.getWidth();
            Yfactor = ((float) scrollView.getHeight()) / surfaceView.getHeight();
            // In a portrait surface the axes are exchanged, matching the X/Y exchange that
            // mapROI_toTopLeft makes at ROTATION_0. The example above becomes XfModifier about
            // 0.083, Xfactor about 0.833, YfModifier 0 and Yfactor 1.
            if (surfaceView.getWidth() < surfaceView.getHeight()) {
                float tmp = XfModifier;
                XfModifier = YfModifier;
                YfModifier = tmp;
                tmp = Xfactor;
                Xfactor = Yfactor;
                Yfactor = tmp;

            }
            RectF mappedTopLeft = mapROI_toTopLeft(cameraConnector.param_RECT_ROI_p.left, cameraConnector.param_RECT_ROI_p.top,
                    cameraConnector.param_RECT_ROI_p.right, cameraConnector.param_RECT_ROI_p.bottom);
            RECT_ROI = new Rect(Math.round(mappedTopLeft.left), Math.round(mappedTopLeft.top), Math.round(mappedTopLeft.right), Math.round(mappedTopLeft.bottom));
            // The surface width and height cancel out, so each mask gets left = 100 * (Xfactor *
            // left / 100 + XfModifier) and top likewise, with width = Xfactor * right and height =
            // Yfactor * bottom. With the swapped example and a mapped ROI of 20, 60, 40, 30, this
            // gives left about 16.7 + 8.3 = 25, top 60, width about 33.3 and height 30.
            for (int i = 0; i < masks.length; i++)
                BarcodeScanner.MWBsetScanningRect(masks[i], 100 * ((Xfactor
                                * ((float) RECT_ROI.left / 100) * ((float) surfaceView
                                .getWidth())) / surfaceView.getWidth() + XfModifier),
                        100 * ((Yfactor
                                * ((float) RECT_ROI.top / 100) * ((float) surfaceView
                                .getHeight())) / surfaceView.getHeight() + YfModifier),
                        100 * ((Xfactor * ((float) RECT_ROI.right / 100) * ((float) surfaceView
                                .getWidth())) / surfaceView.getWidth()),
                        100 * ((Yfactor * ((float) RECT_ROI.bottom / 100) * ((float) surfaceView
                                .getHeight())) / surfaceView.getHeight()));
            // A target is set only when targeting is enabled and either some position or size is
            // non-zero or centering is off; otherwise the target is cleared with all zeros.
            if (cameraConnector.param_targetDecodingEnabled
                    && (cameraConnector.param_targetDecodingLeftPosition != 0
                    || cameraConnector.param_targetDecodingTopPosition != 0
                    || cameraConnector.param_targetDecodingWidth != 0
                    || cameraConnector.param_targetDecodingHeight != 0
                    || !cameraConnector.param_targetDecodingUseCentering)) {

                float offsetX = cameraConnector.param_targetDecodingLeftPosition;
                float offsetY = cameraConnector.param_targetDecodingTopPosition;
                float width = cameraConnector.param_targetDecodingWidth;
                float height = cameraConnector.param_targetDecodingHeight;
                // With centering, the configured left, top, width and height are used; without it,
                // a 1 by 1 percent target at 50, 50 replaces them.
                if (cameraConnector.param_targetDecodingUseCentering) {
                    width = cameraConnector.param_targetDecodingWidth;
                    height = cameraConnector.param_targetDecodingHeight;
                    offsetY = cameraConnector.param_targetDecodingTopPosition;
                } else {
                    width = 1;
                    height = 1;
                    offsetX = 50;
                    offsetY = 50;
                }

                // The position is read as the target's centre, so a 1 by 1 target at 50, 50 starts
                // at 49.5, 49.5.
                offsetX -= width / 2;
                offsetY -= height / 2;

                // A target that crosses an edge is cut down to the part inside 0 to 100. Example:
                // left 5 with width 20 shifts to -5, so the width shrinks to 15 and the left is
                // then clamped to 0. Left 95 with width 20 shifts to 85, and the width becomes 15.
                if (offsetX < 0) {
                    width += offsetX;
                } else if ((offsetX + width) > 100) {
                    width = 100 - offsetX;
                }

                if (offsetY < 0) {
                    height += offsetY;
                } else if ((offsetY + height) > 100) {
                    height = 100 - offsetY;
                }

                if (offsetX < 0) {
                    offsetX = 0;
                }
                if (offsetY < 0) {
                    offsetY = 0;
                }

                // After mapping, the four locals are reused. width and height receive the
                // converted left and top, and offsetX and offsetY the converted width and height,
                // so MWBsetTargetRect gets left, top, width, height in that order, through the
                // same formula as the scanning rectangles.
                RectF mappedTargetRect = mapROI_toTopLeft(offsetX, offsetY, width, height);
                width = 100 * ((Xfactor * (mappedTargetRect.left / 100) * ((float) surfaceView
                        .getWidth())) / surfaceView.getWidth() + XfModifier);
                height = 100 * ((Yfactor * (mappedTargetRect.top / 100) * ((float) surfaceView
                        .getHeight())) / surfaceView.getHeight() + YfModifier);
                offsetX = 100 * (((Xfactor * (mappedTargetRect.right / 100) * ((float) surfaceView
                        .getWidth())) / surfaceView.getWidth()));
                offsetY = 100 * (((Yfactor * (mappedTargetRect.bottom / 100) * ((float) surfaceView
                        .getHeight())) / surfaceView.getHeight()));
                BarcodeScanner.MWBsetTargetRect(width, height, offsetX, offsetY);
            } else {
                BarcodeScanner.MWBsetTargetRect(0, 0, 0, 0);
            }
        }
    }
    /**
     * Stores a new ROI and reapplies the decoder rectangles. With checkDevOrientation, the array
     * {left, right, top, bottom} goes into both RECT_ROI and param_RECT_ROI. Pixel values are then
     * converted to percentages of the current field of view, with right and bottom turned into
     * extents, and param_RECT_ROI_p receives a copy. Without checkDevOrientation, ROI and the flag
     * are ignored and only setAutoRect runs.
     */
    public final void setDecoderROI(int[] ROI, boolean param_use_ROI_percentage_values, boolean checkDevOrientation) {
        if (checkDevOrientation) {
            RECT_ROI.left = cameraConnector.param_RECT_ROI.left = ROI[0];
            RECT_ROI.right = cameraConnector.param_RECT_ROI.right = ROI[1];
            RECT_ROI.top = cameraConnector.param_RECT_ROI.top = ROI[2];
            RECT_ROI.bottom = cameraConnector.param_RECT_ROI.bottom = ROI[3];
            is_param_RECT_ROI_pxValues = !param_use_ROI_percentage_values;
            if(!param_use_ROI_percentage_values) {
                int[] cameraFOV;
                cameraFOV = cameraConnector.cameraFOV = getCameraFOV();
                int localRoiWidth = cameraFOV[1] - cameraFOV[0];
                int localROIHeight = cameraFOV[3] - cameraFOV[2];
                // Example, the inverse of getDecoderROI: FOV {0, 720, 40, 1240} and pixels {72,
                // 648, 280, 1000} give left round(72 / 720 * 100) = 10, right 90 - 10 = 80, top
                // round(240 / 1200 * 100) = 20 and bottom 80 - 20 = 60.
                RECT_ROI.left = Math.round((((float) cameraConnector.param_RECT_ROI.left - cameraFOV[0]) / localRoiWidth) * 100f);
                RECT_ROI.right = Math.round((((float) cameraConnector.param_RECT_ROI.right - cameraFOV[0]) / localRoiWidth) * 100f) - RECT_ROI.left;
                RECT_ROI.top = Math.round((((float) cameraConnector.param_RECT_ROI.top - cameraFOV[2]) / localROIHeight) * 100f);
                RECT_ROI.bottom = Math.round((((float) cameraConnector.param_RECT_ROI.bottom - cameraFOV[2]) / localROIHeight) * 100f) - RECT_ROI.top;
            }
            cameraConnector.param_RECT_ROI_p = new Rect(RECT_ROI);
        }
        setAutoRect();
    }

    /**
     * Only the field changes. Views that are already built stay in the old container, and the next
     * UiTask case 0 that builds the tree adds rlFullScreen to this one.
     */
    public final void setPreviewContainer(ViewGroup container) {
        rlCameraContainer = container;
    }

    /**
     * Toggles only when the requested state differs from the current one, so a second call with
     * the same value has no further effect.
     */
    public final void turnFlash_ON_OFF(boolean flashOn) {
        if (this.flashOn != flashOn) {
            toggleFlash();
        }
    }

    /**
     * Closes the scanner, tears the views down and closes the camera. Without keepForReuse the
     * connector also drops this view and its lifecycle callbacks.
     */
    public final void setLastFrame(boolean keepForReuse) {
        // The task runs synchronously on the caller's thread; it is not posted to the UI thread
        // here.
        new CameraConnector.ScannerTask(cameraConnector, keepForReuse ? 11 : 12).run();
    }

    // The level is already stored in the connector; the camera zoom and the button follow it
    public final void setZoomLevel(int zoomLevel) {
        new CameraConnector.ScannerTask(cameraConnector, 5).run();
    }

    // updateZoom takes the percentages from the connector, already capped by updateZoomLevels
    public final void setZoomPercentage(int firstZoom, int secondZoom) {
        new CameraConnector.ScannerTask(cameraConnector, 6).run();
    }

    // The viewfinder's frame marks the decoding target on the preview; setPaused redraws it
    public final void setTargetDecodingVisible(boolean visible) {
        // isViewportVisible is a static field of the overlay class, so the setting applies to
        // every overlay. The overlay is marked paused whenever state is 1.
        MWOverlay.isViewportVisible = visible;
        cameraConnector.mwOverlay.setPaused(cameraConnector.mContext, cameraConnector.state == 1);
    }

    /**
     * Shows a dialog that cannot be cancelled; its only button cancels the scanner, tears down the
     * views and closes the camera driver, in that order.
     */
    final void displayCameraDriverErrorAndCloseDriver(String message) {
        new AlertDialog.Builder(cameraConnector.mContext).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cameraConnector.cancelScanner();

                        resetScannerViews();

                        cameraConnector.solvilioCameraManager.closeDriver();
                    }
                }).create().show();

    }

    /**
     * Does nothing until UiTask case 0 has built rlFullScreen. Disabling sets state 1, which stops
     * new decode threads and makes running ones drop their results, then pauses and detaches the
     * overlay. Enabling sets state 2, unpauses the overlay, attaches it over surfaceView if it is
     * not attached yet, and adds the viewfinder to overlayView.
     */
    public final void turnDecoder_ON_OFF(boolean decodingEnabled) {
        if (rlFullScreen != null) {
            if (decodingEnabled == false) {
                cameraConnector.state = 1;
                cameraConnector.mwOverlay.setPaused(cameraConnector.mContext, true);
                if (cameraConnector.mwOverlay.isAttached()
                        && cameraConnector.state == 1) {
                    cameraConnector.mwOverlay.removeOverlay();
                }
            } else {
                cameraConnector.state = 2;
                cameraConnector.mwOverlay.setPaused(cameraConnector.mContext, false);
                if (!cameraConnector.mwOverlay.isAttached()
                        && cameraConnector.state != 1) {
                    cameraConnector.mwOverlay.addOverlay(cameraConnector.mContext, surfaceView);
                }
                if (overlayView != null) {
                    cameraConnector.mwOverlay.addViewFinderToView(overlayView, cameraConnector.scanInFullScreen);
                }
            }
        }
    }

    /**
     * Runs one piece of UI work chosen by classId: 0 builds the views or restarts the preview, 1
     * closes the scanner, 2 sizes the views for the container, 3 opens the camera, and any other
     * value forwards a surface size change. Each instance created here is run through
     * runOnUiThread, because each case touches views.
     */
    static final class UiTask implements Runnable {

        public final int classId;
        final PartialView partialView;

        @Override
        public final void run() {
            switch (classId) {
                case 0:
                    // First start: builds rlFullScreen, then scrollView, then rlSurfaceContainer
                    // inside rlCameraContainer. rlCameraContainer must be set. The preview starts
                    // later, when the surface becomes available (case 3), through
                    // MyResponseCallback.onOpened.
                    if (partialView.rlFullScreen == null) {
                        // The tree is rlCameraContainer, then rlFullScreen, then scrollView, then
                        // rlSurfaceContainer, which holds surfaceView, the inflated overlay and
                        // the soft button. The spinner pBar sits directly in rlFullScreen, brought
                        // to the front. Case 2 sizes rlSurfaceContainer larger than the container,
                        // and scrollView clips it.
                        partialView.rlFullScreen = new RelativeLayout(partialView.cameraConnector.mContext);
                        partialView.rlCameraContainer.addView(partialView.rlFullScreen);

                        if (partialView.rlSurfaceContainer == null) {
                            partialView.rlSurfaceContainer = new RelativeLayout(partialView.cameraConnector.mContext);
                        }
                        if (partialView.scrollView == null) {
                            partialView.scrollView = new ScrollView(partialView.cameraConnector.mContext);
                            partialView.scrollView.setClipToPadding(true);
                            partialView.scrollView.setFillViewport(true);
                            partialView.scrollView.setVerticalScrollBarEnabled(false);
                            // Consuming every touch keeps the ScrollView from scrolling, so it
                            // only clips the oversized surface container to the host's size.
                            partialView.scrollView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // disable scrolling on the ScrollView
                                    return true;
                                }
                            });
                            partialView.scrollView.addView(partialView.rlSurfaceContainer);
                            partialView.rlFullScreen.addView(partialView.scrollView);
                        }
                        if (partialView.surfaceView == null) {
                            partialView.surfaceView = new AutoFitTextureView(partialView.cameraConnector.mContext);
                            partialView.surfaceView.setSurfaceTextureListener(partialView);
                            partialView.rlSurfaceContainer.addView(partialView.surfaceView);
                        }

                        if (partialView.pBar == null) {
                            partialView.pBar = new ProgressBar(partialView.cameraConnector.mContext);
                            RelativeLayout.LayoutParams pBarParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            pBarParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                                    RelativeLayout.TRUE);
                            partialView.pBar.setLayoutParams(pBarParams);
                            partialView.pBar.setVisibility(View.VISIBLE);
                            partialView.rlFullScreen.addView(partialView.pBar);
                            partialView.rlFullScreen.bringChildToFront(partialView.pBar);
                        }

                        if (partialView.overlayView != null && partialView.overlayView.getParent() != null)
                            ((ViewGroup) partialView.overlayView.getParent()).removeView(partialView.overlayView);
                        // The layout depends on scanInFullScreen, and any previous overlay is
                        // detached first so the new one is the only one in rlSurfaceContainer. The
                        // buttons and pbProgress are looked up by tag; a layout without a tag
                        // leaves that field null, and each later use checks for null.
                        partialView.overlayView = (RelativeLayout) ((Activity) partialView.cameraConnector.mContext).getLayoutInflater()
                                .inflate(partialView.cameraConnector.scanInFullScreen ? R.layout.cmb_scanner_view : R.layout.cmb_scanner_partial_view, null);
                        partialView.rlSurfaceContainer.addView(partialView.overlayView);
                        partialView.rlSurfaceContainer.bringChildToFront(partialView.overlayView);
                        partialView.zoomButton = (ImageButton) partialView.overlayView
                                .findViewWithTag("1110");
                        partialView.flashButton = (ImageButton) partialView.overlayView
                                .findViewWithTag("1111");
                        partialView.closeButton = (ImageButton) partialView.overlayView
                                .findViewWithTag("1112");

                        partialView.pbProgress = (ProgressBar) partialView.overlayView
                                .findViewWithTag("1116");
                        if (partialView.zoomButton != null) {
                            if (!partialView.cameraConnector.param_showZoom) {
                                partialView.zoomButton.setVisibility(View.GONE);
                            } else {
                                partialView.zoomButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each tap steps the level 0, 1, 2 and back to 0, and
                                        // applies it with the on-screen display.
                                        partialView.cameraConnector.zoomLevel++;

                                        if (partialView.cameraConnector.zoomLevel > 2) {
                                            partialView.cameraConnector.zoomLevel = 0;
                                        }
                                        partialView.updateZoom(true);
                                    }
                                });
                            }
                        }
                        if (partialView.flashButton != null) {
                            if (!partialView.cameraConnector.param_showFlash) {
                                partialView.flashButton.setVisibility(View.GONE);
                            } else {
                                partialView.flashButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        partialView.toggleFlash();
                                    }
                                });
                            }
                        }
                        if (partialView.closeButton != null) {
                            // In full-screen mode the close button stays visible even when
                            // param_showClose is false.
                            if (!partialView.cameraConnector.param_showClose && !partialView.cameraConnector.scanInFullScreen)
                                partialView.closeButton.setVisibility(View.GONE);
                        }
                        if (partialView.softButton != null) {
                            if (partialView.softButton.getParent() != null) {
                                ((RelativeLayout) partialView.softButton.getParent()).removeView(partialView.softButton);
                            }
                            // 70 dp converted to pixels with the display density, for example 140
                            // px at a density of 2.
                            int dp70 = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 70,
                                    partialView.displayMetrics);
                            RelativeLayout.LayoutParams softBP = new RelativeLayout.LayoutParams(dp70, dp70);
                            softBP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            softBP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            partialView.rlSurfaceContainer.addView(partialView.softButton, softBP);
                            partialView.rlSurfaceContainer.bringChildToFront(partialView.softButton);
                        }
                        ((Activity) partialView.cameraConnector.mContext).runOnUiThread(new UiTask(partialView,
                                2));
                        // Case 2 was handed to runOnUiThread just above. This task is already on
                        // the UI thread, so that call ran it immediately, and the sizes are set
                        // before the tree is shown.
                        partialView.rlFullScreen.setVisibility(View.VISIBLE);
                    } else {
                        ((Activity) partialView.cameraConnector.mContext).runOnUiThread(new UiTask(partialView,
                                2));
                        // Restart after the tree exists: the spinner shows and the surface
                        // container is hidden while the preview starts again. No camera is opened
                        // here; startPreview is called on the existing camera manager.
                        partialView.pBar.setVisibility(View.VISIBLE);
                        partialView.rlSurfaceContainer.setVisibility(View.INVISIBLE);

                        // Camera modes 1 and 2 keep the preview hidden unless
                        // param_showPreviewAlways is set; case 3 applies the same rule.
                        if ((partialView.cameraConnector.param_cameraMode != 1
                                && partialView.cameraConnector.param_cameraMode != 2)
                                || partialView.cameraConnector.param_showPreviewAlways)
                            partialView.rlFullScreen.setVisibility(View.VISIBLE);
                        else
                            partialView.rlFullScreen.setVisibility(View.GONE);

                        if (partialView.handler == null)
                            partialView.handler = new Handler(new FrameCallback(
                                    partialView));
                        SolvilioCameraManager manager = partialView.cameraConnector.solvilioCameraManager;
                        if (manager instanceof CameraManager) {
                            CameraManager cameraManager = (CameraManager) manager;
                            if (cameraManager.camera != null)
                                cameraManager.setCameraDisplayOrientation(
                                        SolvilioCameraManager.USE_FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT
                                                : Camera.CameraInfo.CAMERA_FACING_BACK,
                                        cameraManager.camera);
                        }
                        // Same order as MyResponseCallback.onOpened: start the preview, set state
                        // from startingState, request the next frame as message 1 on the handler,
                        // then apply the zoom without the on-screen display.
                        partialView.cameraConnector.solvilioCameraManager.startPreview();
                        partialView.cameraConnector.state = partialView.cameraConnector.startingState;
                        partialView.cameraConnector.solvilioCameraManager.requestPreviewFrame(partialView.handler, 1);

                        partialView.updateZoom(false);
                    }

                    // Registered on both the build path and the restart path so that changes to
                    // the container's bounds reach contentLayoutChangeListener; case 1 removes it.
                    partialView.rlCameraContainer.addOnLayoutChangeListener(partialView.contentLayoutChangeListener);
                    break;
                case 1:
                    // Closing: state 1 stops decoding, the zoom level returns to 0 and the torch
                    // is switched off before the preview is stopped.
                    partialView.cameraConnector.state = 1;
                    partialView.cameraConnector.zoomLevel = 0;
                    partialView.turnFlash_ON_OFF(false);
                    // The pending frame is redirected to a plain Handler with no callback, so it never
                    // reaches FrameCallback.
                    partialView.cameraConnector.solvilioCameraManager.requestPreviewFrame(new Handler(), 1);
                    if (partialView.rlCameraContainer != null) {
                        partialView.rlCameraContainer.removeOnLayoutChangeListener(partialView.contentLayoutChangeListener);
                    }
                    // The view and camera teardown runs only when views were built.
                    // updateZoom(true) applies the level 0 set above, which resets the camera to
                    // 100 percent and the button icon. Full-screen scanning removes the whole
                    // tree, while a partial view is only hidden so a restart can reuse it.
                    if (partialView.rlFullScreen != null) {
                        partialView.cameraConnector.mwOverlay.removeOverlay();
                        partialView.updateZoom(true);
                        partialView.cameraConnector.solvilioCameraManager.stopPreview();
                        if (partialView.cameraConnector.scanInFullScreen)
                        {
                            partialView.resetScannerViews();
                        }
                        else
                        {
                            partialView.rlFullScreen.setVisibility(View.GONE);
                        }
                        // With the handler dropped, the next start through case 0 or 3 creates a
                        // new one with a new FrameCallback. resetProgressBar(0) cancels the
                        // countdown and hides the bar.
                        partialView.handler = null;
                        partialView.resetProgressBar(0);

                    }
                    break;
                case 2:
                    // Sizes the views for the container. scrollView and rlFullScreen take the
                    // container's measured size, while rlSurfaceContainer and surfaceView take a
                    // size at the display's aspect ratio that covers the container on both axes.
                    // Nothing happens before the tree exists or while the container is not
                    // attached to a display.
                    if (partialView.rlFullScreen != null && partialView.rlCameraContainer != null) { // attached views
                        Point localSize = new Point();
                        Display disp = partialView.rlCameraContainer.getDisplay();
                        if (disp != null) {
                            disp.getSize(localSize);

                            double containerWidth = partialView.rlCameraContainer.getMeasuredWidth();
                            double containerHeight = partialView.rlCameraContainer.getMeasuredHeight();
                            // screenRatio is the display height over its width. Example: a
                            // 1080x2160 display (ratio 2) and a 1080x800 container give 1080 * 2 =
                            // 2160, which is at least 800, so the target is 1080x2160. A 1000x2400
                            // container gives 2000 < 2400, so the target is 1200x2400.
                            double screenRatio = ((float) localSize.y) / ((float) localSize.x);
                            float targetWidth, targetHeight;
                            if ((containerWidth * screenRatio) >= containerHeight) {
                                targetHeight = Math.round(containerWidth * screenRatio);
                                targetWidth = Math.round(containerWidth);
                            } else {
                                targetHeight = Math.round(containerHeight);
                                targetWidth = Math.round(containerHeight / screenRatio);
                            }
                            RelativeLayout.LayoutParams scrollLP = new RelativeLayout.LayoutParams((int) Math.round(containerWidth),
                                    (int) Math.round(containerHeight));
                            partialView.scrollView.setLayoutParams(scrollLP);
                            // rlFullScreen keeps the layout params its container gave it, which
                            // may be of another layout's kind
                            ViewGroup.LayoutParams fullScreenLP = partialView.rlFullScreen.getLayoutParams();
                            fullScreenLP.width = scrollLP.width;
                            fullScreenLP.height = scrollLP.height;
                            partialView.rlFullScreen.setLayoutParams(fullScreenLP);
                            // The surface container's parent is the ScrollView, a FrameLayout, so
                            // it needs FrameLayout parameters. The overlay and the soft button
                            // live in a RelativeLayout, which makes their existing parameters
                            // RelativeLayout ones, and that makes the casts below valid.
                            FrameLayout.LayoutParams surfaceContainerLP = new FrameLayout.LayoutParams(
                                    Math.round(targetWidth),
                                    Math.round(targetHeight));
                            partialView.rlSurfaceContainer.setLayoutParams(surfaceContainerLP);
                            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(Math.round(targetWidth),
                                    Math.round(targetHeight));
                            partialView.surfaceView.setLayoutParams(localLayoutParams);
                            if (partialView.overlayView != null) {
                                RelativeLayout.LayoutParams dOlp = (RelativeLayout.LayoutParams) partialView.overlayView.getLayoutParams();
                                dOlp.height = (int) containerHeight;
                                dOlp.width = (int) containerWidth;
                                dOlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                partialView.overlayView.setLayoutParams(dOlp);
                            }

                            if (partialView.softButton != null) {
                                RelativeLayout.LayoutParams sbLP = (RelativeLayout.LayoutParams) partialView.softButton
                                        .getLayoutParams();
                                // The top margin is half the vertical overflow plus the container
                                // height plus 6 dp, minus 80 dp. Example at density 1 with target
                                // height 2160 and container height 800: 680 + 6 + 800 - 80 = 1406
                                // px.
                                int marginTop = (int) ((targetHeight - containerHeight) / 2
                                        + (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 6,
                                        partialView.displayMetrics) + containerHeight - (int) TypedValue
                                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                80, partialView.displayMetrics));
                                sbLP.topMargin = marginTop;
                                partialView.softButton.setLayoutParams(sbLP);
                            }
                            // Posted to this thread's looper with a 1 ms delay rather than run
                            // inline; it passes both the surface size and the container size on.
                            new Handler().postDelayed(new LayoutDoneTask(this, targetWidth, containerWidth,
                                    targetHeight, containerHeight), 1L);

                        }
                    }
                    break;
                case 3:
                    // Opens the camera on the new surface. In camera modes 1 and 2 without
                    // param_showPreviewAlways the preview stays hidden, but the camera is still
                    // opened.
                    if ((partialView.cameraConnector.param_cameraMode == 1
                            || partialView.cameraConnector.param_cameraMode == 2)
                            && !partialView.cameraConnector.param_showPreviewAlways) {
                        partialView.rlFullScreen.setVisibility(View.GONE);
                    }

                    if (partialView.handler == null)
                        partialView.handler = new Handler(new FrameCallback(
                                partialView));

                    try {
                        // Requests a 1920x1080 preview when param_useHighRes is set and 1280x720
                        // otherwise; the size is set before openDriver is called.
                        if (partialView.cameraConnector.param_useHighRes) {
                            partialView.cameraConnector.solvilioCameraManager.setDesiredPreviewSize(1920, 1080);
                        } else {
                            partialView.cameraConnector.solvilioCameraManager.setDesiredPreviewSize(1280, 720);
                        }

                        // The camera is opened asynchronously; MyResponseCallback starts the preview in
                        // onOpened or shows the error.
                        partialView.cameraConnector.solvilioCameraManager.openDriver(
                                (Activity) partialView.cameraConnector.mContext, partialView.surfaceView,
                                new MyResponseCallback(0, partialView));
                        /* force initialization */
                        if (partialView.cameraConnector.maxZoom == -1)
                            partialView.cameraConnector.maxZoom = partialView.cameraConnector.solvilioCameraManager
                                    .getMaxZoom();

                        // maxZoom starts at -1 and is read from the camera once. A maximum of 100
                        // percent or less means there is no zoom, so the button is hidden;
                        // otherwise the button appears only when param_showZoom is set.
                        if (partialView.cameraConnector.maxZoom <= 100) {
                            if (partialView.zoomButton != null)
                                partialView.zoomButton.setVisibility(View.GONE);
                        } else if (partialView.cameraConnector.param_showZoom) {
                            if (partialView.zoomButton != null)
                                partialView.zoomButton.setVisibility(View.VISIBLE);

                        }

                        // The legacy Camera API is queried whatever manager is in use, with
                        // USE_FRONT_CAMERA choosing which facing constant is passed. A camera
                        // mounted at 270 degrees enables decoder flag 24 and sets
                        // cameraOrientation270; any other orientation enables flag 16.
                        Camera.CameraInfo camInfo = new Camera.CameraInfo();
                        partialView.cameraConnector.cameraOrientation270 = false;
                        Camera
                                .getCameraInfo(
                                        SolvilioCameraManager.USE_FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT
                                                : Camera.CameraInfo.CAMERA_FACING_BACK,
                                        camInfo);
                        if (camInfo.orientation == 270) {
                            BarcodeScanner.MWBenableFlag(0, 24);
                            partialView.cameraConnector.cameraOrientation270 = true;
                        } else {
                            BarcodeScanner.MWBenableFlag(0, 16);
                        }

                    } catch (RuntimeException re) {
                        // A RuntimeException from sizing, opening, reading the zoom or reading the
                        // camera info shows the driver error dialog, whose button closes the
                        // scanner and the driver.
                        partialView.displayCameraDriverErrorAndCloseDriver(re
                                .getMessage());

                    }
                    break;
                default:
                    // Only the Camera2 based manager receives the new size; with the legacy
                    // manager a size change does nothing.
                    if (partialView.cameraConnector.solvilioCameraManager instanceof Camera2SolvilioCameraManager) {
                        // Propagate the surface size change to the camera manager
                        ((Camera2SolvilioCameraManager) partialView.cameraConnector.solvilioCameraManager)
                                .updateSizeChange((Activity) partialView.cameraConnector.mContext, partialView.surfaceView);
                    }
                    break;
            }

        }

        public UiTask(final PartialView partialView, final int classId) {
            this.classId = classId;
            this.partialView = partialView;
        }

    }

    /**
     * Holds the sizes computed in UiTask case 2: cameraPreview* is the scaled surface size and
     * partialView* is the container size.
     */
    static final class LayoutDoneTask implements Runnable {

        final UiTask layoutTask;
        final float cameraPreviewWidth;
        final double partialViewWidth;
        final float cameraPreviewHeight;
        final double partialViewHeight;

        LayoutDoneTask(UiTask layoutTask, float cameraPreviewWidth, double partialViewWidth,
                        float cameraPreviewHeight, double partialViewHeight) {
            this.layoutTask = layoutTask;
            this.cameraPreviewWidth = cameraPreviewWidth;
            this.partialViewWidth = partialViewWidth;
            this.cameraPreviewHeight = cameraPreviewHeight;
            this.partialViewHeight = partialViewHeight;
        }

        /**
         * Hands the sizes to AbstractSystemConnector.DisconnectTask 7, run on the UI thread with
         * this task as its argument; the stored UiTask supplies the PartialView and its context.
         */
        @Override
        public final void run() {
            ((Activity) layoutTask.partialView.cameraConnector.mContext)
                    .runOnUiThread(new AbstractSystemConnector.DisconnectTask(7, this));
        }
    }

    /**
     * A small Runnable whose behaviour, and the expected types of owner and argument, depend on
     * classId. Id 0 releases a SurfaceTexture, 1 handles a disconnect for a system object, and any
     * other value installs a soft trigger layout on a PartialView owner. An owner of the wrong
     * type for the id fails with a ClassCastException.
     */
    static final class ConfigButtonArea implements Runnable

    {

        public final int classId;
        final Object owner;
        final Object argument;

        @Override
        public final void run() {
            switch (classId) {
                case 0:
                    SurfaceTexture surfaceTexture = (SurfaceTexture) argument;
                    if (surfaceTexture != null)
                        surfaceTexture.release();
                    break;
                case 1:
                    // Disconnect order: cancel the pending battery update, and cancel the battery
                    // reporter future without interrupting it when reporting is enabled. Then
                    // either run the full disconnect and cleanup or just mark the state
                    // Disconnected, and finally raise the disconnected event with argument as the
                    // sender.
                    if (((DataManSystem) owner).batteryUpdateHandler != null)
                        ((DataManSystem) owner).batteryUpdateHandler.removeCallbacks(((DataManSystem) owner).batteryStateUpdateRunnable);

                    if( ((DataManSystem) owner).mBatteryReporterEnabled )
                        if( ((DataManSystem) owner).mBatteryReporterFuture != null )
                            ((DataManSystem) owner).mBatteryReporterFuture.cancel(false);

                    if(((DataManSystem) owner).handleConnectorDisconnect) {
                        ((DataManSystem) owner).tryDisconnectAndCleanupConnection();
                    }
                    else {
                        ((DataManSystem) owner).mConnectionState = ConnectionState.Disconnected;
                    }
                    ((DataManSystem) owner).mEventDispatcher.raiseDisconnectedEvent((DataManSystem) argument);
                    break;
                default:
                    ((PartialView) owner).softButton = (RelativeLayout) argument;
            }

        }

        public ConfigButtonArea(final int classId, final Object owner,
                              final Object argument) {
            this.classId = classId;
            this.argument = argument;
            this.owner = owner;
        }

    }

    /**
     * Callback for the preview handler; it runs on the thread of the looper the Handler was built
     * with, which is the UI thread for the handlers UiTask creates. Message 1 carries a frame in
     * obj with its width in arg1 and height in arg2, and message 3 a result list with the scan
     * time in arg1. Any other code, such as 4, gets only the shared steps.
     */
    static final class FrameCallback implements Handler.Callback {

        final PartialView partialView;

        @Override
        public final boolean handleMessage(Message msg) {

            ((Activity) partialView.cameraConnector.mContext).runOnUiThread(new AbstractSystemConnector.DisconnectTask(8,
                    this));

            // Called for every message; only the first message this PartialView handles is stored.
            partialView.storeFirstFrame(msg);

            switch (msg.what) {
                case 1:
                    partialView.processPreviewFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                    break;
                case 3:
                    // State is set to 1 again before reporting, so decoding stays stopped while
                    // the connector handles the result.
                    partialView.cameraConnector.state = 1;
                    partialView.cameraConnector.foundBarcode(msg.arg1, (ArrayList<BarcodeScanner.MWResult>) msg.obj);
                    break;

            }

            // Returning false lets Handler.handleMessage run as well, which does nothing on a
            // plain Handler.
            return false;
        }

        FrameCallback(PartialView partialView) {
            this.partialView = partialView;
        }
    }

    /**
     * Serves two roles: a response listener for battery and heartbeat requests, and the
     * camera-open callback, where owner must be the PartialView. classId is read only in
     * onResponseReceived, and UiTask case 3 builds this with id 0.
     */
    static final class MyResponseCallback implements DataManSystem.OnResponseReceivedListener, SolvilioCameraManager.CameraStateCallback {

        public final int classId;
        final Object owner;

        @Override
        public final void onResponseReceived(DataManSystem sender , DmccResponse response) {
            // classId 1 handles battery responses for a DataManSystem owner. Any other value handles
            // heartbeat responses, with owner as a DataManSystem.HeartbeatTask.
            switch (classId) {
                case 1:
                    if(response.getError() == null) {
                        String payload = response.getPayLoad();
                        if (null != payload) {
                            try {
                                // The payload is parsed as a decimal battery level, and a payload
                                // that is not a number, or any failure while forwarding it, is
                                // ignored. The next poll is scheduled 60 s later whether or not
                                // the response had an error.
                                int batteryLevel = Integer.valueOf(payload);
                                if(((DataManSystem) owner).mConnector instanceof MXConnectServiceConnector)
                                    ((MXConnectServiceConnector)((DataManSystem) owner).mConnector).sendBatteryStatusUpdateToMXConnect(batteryLevel);
                            } catch(Exception ex) {}
                        }
                    }

                    // re-run every 60 seconds
                    ((DataManSystem) owner).batteryUpdateHandler.postDelayed(((DataManSystem) owner).batteryStateUpdateRunnable, 60000L);
                    break;
                default:
                    // Any status other than NO_ERROR raises the missed event. onHeartbeatLost is called
                    // only when heartbeats are enabled and the idle time exceeds the interval: with an
                    // interval of 5000, 7000 ms idle triggers it and 3000 ms does not.
                    if (response.getStatus() != DmccResponseStatusCode.NO_ERROR) {
                        ((DataManSystem) ((DataManSystem.HeartbeatTask) owner).target).mEventDispatcher.raiseHeartbeatResponseMissedEvent(sender);
                        // Determine how long it has been since the last DMCC operation.
                        Date now = new Date();
                        // Idle time is the current time minus the connector's last operation time,
                        // in milliseconds.
                        long msSinceLastDmccOp = now.getTime() - ((DataManSystem) ((DataManSystem.HeartbeatTask) owner).target).mConnector.getLastOperationTime().getTime();

                        // Only react when heartbeats are enabled and the connection has been idle
                        // for longer than the heartbeat interval.
                        if (((DataManSystem) ((DataManSystem.HeartbeatTask) owner).target).mHeartbeatEnabled
                                && msSinceLastDmccOp > ((DataManSystem) ((DataManSystem.HeartbeatTask) owner).target).mHeartbeatInterval) {
                            ((DataManSystem) ((DataManSystem.HeartbeatTask) owner).target).onHeartbeatLost();
                        }
                    }
                    break;
            }
        }

        public MyResponseCallback(final int classId, final Object owner) {
            this.classId = classId;
            this.owner = owner;
        }

        /**
         * A failure to open shows the same dialog as a RuntimeException in UiTask case 3.
         */
        @Override
        public final void onFailedToOpen(RuntimeException e) {
            ((PartialView) owner).displayCameraDriverErrorAndCloseDriver(e.getMessage());
        }

        @Override
        public final void onOpened() {
            // Same sequence as a restart in UiTask case 0: preview, state, frame request, then
            // zoom.
            PartialView partialView = (PartialView) owner;
            partialView.cameraConnector.solvilioCameraManager.startPreview();
            partialView.cameraConnector.state = partialView.cameraConnector.startingState;
            partialView.cameraConnector.solvilioCameraManager.requestPreviewFrame(partialView.handler, 1);
            partialView.updateZoom(false);
            // Now that the camera is open: its real resolution, flash at start and the close button
            new CameraConnector.ScannerTask(partialView.cameraConnector, 14).run();
        }

    }
}
