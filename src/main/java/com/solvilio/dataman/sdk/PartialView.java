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
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.Bisnis.AstraOtoshop.R;
import com.lormebex.BarcodeScanner;
import com.lormebex.BarcodeScanner$MWResult;
import com.lormebex.BarcodeScanner$MWResults;
import com.lormebex.cameramanager.AutoFitTextureView;
import com.lormebex.cameramanager.CameraManager;
import com.lormebex.cameramanager.SolvilioCameraManager;

import java.util.ArrayList;

/**
 * Connects the camera preview to the BarcodeScanner decoder. PartialView$2 tasks build and lay out
 * the views on the UI thread, preview frames are decoded on worker threads, and the last raw and
 * last decoded frames are kept so bitmaps can be rendered later.
 */
final class PartialView implements TextureView.SurfaceTextureListener {

    final DisplayMetrics displayMetrics;
    private final WindowManager windowManager;
    ViewGroup rlCameraContainer;
    RelativeLayout rlFullScreen;
    RelativeLayout rlSurfaceContainer;
    ProgressBar pbProgress;
    final CameraConnector cameraConnector;
    ScrollView scrollView;
    /**
     * Percent ROI in view orientation, stored as left, top, width and height. The right and bottom
     * fields hold extents, not edges, as setDecoderROI shows.
     */
    private Rect RECT_ROI = new Rect();
    /**
     * Set by setDecoderROI when it receives pixel values. getDecoderROI then returns
     * param_RECT_ROI unchanged.
     */
    private boolean is_param_RECT_ROI_pxValues = false;
    private boolean flashOn = false;
    AutoFitTextureView surfaceView;
    public ImageButton closeButton;
    ImageButton zoomButton;
    ImageButton flashButton;
    RelativeLayout overlayView;
    RelativeLayout softButton;
    Handler handler;

    ProgressBar pBar;
    /**
     * Number of decode threads still running. processPreviewFrame starts no new thread once this
     * reaches param_maxThreads. Worker threads change it.
     */
    int activeThreads = 0;
    /**
     * Most recent frame, whether or not it decoded. The theLastDFrame fields below keep only
     * frames that produced results.
     */
    private byte[] theLastFrame = null;
    public int theLastFrameOrientation = 0;
    private int theLastFrameWidth = 0;
    private int theLastFrameHeight = 0;
    byte[] theLastDFrame = null;
    int theLastDFrameWidth = 0;
    int theLastDFrameHeight = 0;
    private boolean frameRefObtained = false;
    int progressBarCurrentDuration = 0;
    Handler progressHandler;
    DataManSystem$HeartbeatTask progressUpdaterTask;
    /**
     * The same seventeen values the constructor passes to MWBsetScanningRect, in a different
     * order. scanImage and setAutoRect loop over this array.
     */
    private final int[] masks = { 32, 256, 8, 512, 128, 2, 16, 64, 1, 4, 1024,
            2048, 4096, 8192, 16384, 32768, 65536 };

    /**
     * Requires a cameraConnector with RECT_FULL and commandBridge set. When rlCameraContainer has
     * not been laid out yet, getCameraFOV returns the full frame.
     */
    public PartialView(ViewGroup rlCameraContainer, WindowManager windowManager, DisplayMetrics displayMetrics, CameraConnector cameraConnector) {
        this.windowManager = windowManager;
        this.displayMetrics = displayMetrics;
        this.cameraConnector = cameraConnector;
        // Fallback frame size: portrait 720x1280 at ROTATION_0, otherwise landscape 1280x720.
        // getCameraFOV needs it to be non-null.
        if (cameraConnector.cameraResolution == null) {
            int displayRotation = windowManager.getDefaultDisplay().getRotation();
            if (displayRotation == Surface.ROTATION_0) {
                cameraConnector.cameraResolution = new Point(720, 1280);
            } else {
                cameraConnector.cameraResolution = new Point(1280, 720);
            }
        }
        this.rlCameraContainer = rlCameraContainer;
        cameraConnector.cameraFOV = getCameraFOV();
        BarcodeScanner.MWBsetDirection(3);
        // Every mask starts with the full scanning rect. setAutoRect later narrows them to the
        // ROI.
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
        cameraConnector.commandBridge.resetSDK(false);
        BarcodeScanner.MWBsetParam(4, 16, 0);
        // processPreviewFrame parses results only while the result type is 2, so this value and
        // that check must change together.
        BarcodeScanner.MWBsetResultType(2);
        // Preview start copies this into state. A value of 1 means decoding stays off until
        // turnDecoder_ON_OFF(true) sets state to 2.
        cameraConnector.startingState = 1;
    }

    // Advances the progress bar countdown by 250
    static void _access$000(PartialView view) {
        view.progressBarCurrentDuration += 250;
        if (view.pbProgress != null) {
            // The bar counts down. With a max of 3000, after four calls it shows 3000 - 1000 =
            // 2000.
            view.pbProgress.setProgress(view.pbProgress.getMax() - view.progressBarCurrentDuration);
        }
    }

    // Keeps a reference to the first preview frame received
    void storeFirstFrame(Message msg) {
        // frameRefObtained is never cleared in this class, so only the first message per
        // PartialView is stored here.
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
     * Records the frame even when no worker is started. A worker starts only below the thread
     * limit and while state is not 1.
     */
    void processPreviewFrame(final byte[] frame, final int frameWidth, final int frameHeight) {
        // Clamped on every frame, so a later oversized setting is reduced again.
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

        if (activeThreads < cameraConnector.param_maxThreads
                && cameraConnector.state != 1) {
            new Thread(new Runnable() {
                public void run() {
                    activeThreads++;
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

                    // Checked again after the scan because another worker, a result, or
                    // closeScanner may have set state 1 during decoding. Results found after that
                    // point are dropped.
                    if (cameraConnector.state == 1) {
                        activeThreads--;
                        return;
                    }
                    final ArrayList<BarcodeScanner$MWResult> resultArray = new ArrayList<BarcodeScanner$MWResult>();
                    if (scanResultBytes != null
                            && BarcodeScanner.MWBgetResultType() == 2) {
                        BarcodeScanner$MWResults mwResults = new BarcodeScanner$MWResults(scanResultBytes);
                        symCount = mwResults.count;
                        for (int i = 0; i < symCount; ++i) {
                            resultArray.add(mwResults.getResult(i));
                        }
                    }
                    if (resultArray.size() > 0) {
                        // The first worker with results sets state 1. This stops new workers from
                        // starting and makes the others drop their results at the check above.
                        cameraConnector.state = 1;
                        // Save a copy of the last decoded frame
                        if (frame != null) {
                            theLastDFrame = clonerawData;
                            theLastDFrameWidth = frameWidth;
                            theLastDFrameHeight = frameHeight;
                        }
                        for (BarcodeScanner$MWResult res : resultArray) {
                            BarcodeScanner.MWBsetDuplicate(res.bytes, res.bytesLength);
                        }
                        // what 3 carries the result list, with arg1 as the scan time in ms. After
                        // closeScanner sets handler to null the message has no target and is not
                        // sent.
                        Message msg = Message.obtain(handler, 3,
                                resultArray);
                        if (msg != null) {
                            msg.arg1 = scanTime;
                            if (msg.getTarget() != null)
                                msg.sendToTarget();
                        }
                    } else if (handler != null) {
                        // PartialView$8 has no case for 4, so a frame without results only
                        // triggers its common per-message handling.
                        Message msg = Message.obtain(handler, 4);
                        if (msg != null) {
                            if (msg.getTarget() != null)
                                msg.sendToTarget();
                        }
                    }
                    activeThreads--;
                }
            }).start();
        }
    }

    public final void updateZoom(boolean showOSD) {
        // If either configured level is 0, both fall back to 150 and 300 percent.
        if (cameraConnector.param_ZoomLevel1 == 0 || cameraConnector.param_ZoomLevel2 == 0) {
            cameraConnector.firstZoom = 150;
            cameraConnector.secondZoom = 300;
        } else {
            cameraConnector.updateZoomLevels();
        }
        switch (cameraConnector.zoomLevel) {
            case 2: // second zoom level
                // Levels below 100 leave the current zoom in place, but the icon is still updated.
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
    public final void closeScanner() {
        ((Activity) cameraConnector.mContext).runOnUiThread(new PartialView$2(this, 1));
    }
    /**
     * Takes a percent ROI as left, top, width and height and returns it in the same form. Only
     * column 0 of the selected row is used. The row is 1 for ROTATION_0, 2 for ROTATION_270, and 0
     * for 90 and 180. Example at ROTATION_0: (10, 20, 30, 40) becomes (20, 100 - 30 - 10 = 60, 40,
     * 30).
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
        float[][][] mappedValues = new float[][][]{
                // array used to calculate the rectangle based on the rotation degree to map the ROI according to the rotation of the CAMERA
                {{X1, Y1, X2, Y2}, {100 - Y1 - Y2, X1, Y2, X2}, {100 - X1 - X2, 100 - Y1 - Y2, X2, Y2}},
                {{Y1, 100 - X2 - X1, Y2, X2}, {X1, Y1, X2, Y2}, {100 - Y1 - Y2, 100 - X2 - X1, Y2, X2}},
                {{100 - X1 - X2, 100 - Y2 - Y1, X2, Y2}, {Y1, 100 - X1 - X2, Y2, X2}, {X1, Y1, X2, Y2}}
        };
        return toRectF(mappedValues[anglePosition][0]);
    }
    private RectF toRectF(float[] points) {
        return new RectF(points[0], points[1], points[2], points[3]);
    }
    /**
     * Frames arrive through requestPreviewFrame messages, so nothing is done per texture update.
     */
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture arg0) {
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
                                            int arg2) {

        ((Activity) cameraConnector.mContext).runOnUiThread(new PartialView$2(this, 4));

    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself. PartialView$6
     * case 0 releases it 200 ms later.
     */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {

        // Wait 200 ms before releasing the surfacetexture
        new Handler().postDelayed(new PartialView$6(0, this, arg0), 200L);

        return false;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ((Activity) cameraConnector.mContext).runOnUiThread(new PartialView$2(this, 3));
    }

    /**
     * Runs only when the bounds actually change. Each such change swaps the x and y of
     * cameraResolution once, whatever caused it.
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
                ((Activity) cameraConnector.mContext).runOnUiThread(new PartialView$2(PartialView.this, 2));
                cameraConnector.cameraFOV = getCameraFOV();
                // Pixel ROIs are stored as percentages, so only the scanning rects are reapplied.
                // With checkDevOrientation false the array is not read.
                if (!cameraConnector.usePercentageROI)
                    setDecoderROI(new int[4], cameraConnector.usePercentageROI, false);

            }
        }
    };
    /**
     * Without a torch, the button is hidden and param_lightInternalEnable is forced to false.
     * flashOn still flips.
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
     * Returns the visible part of the camera frame in camera pixels as {left, right, top, bottom},
     * which is not Rect order. Example: a 1080x1080 view over a 720x1280 frame gives 1080/720*1280
     * = 1920, then (1920 - 1080)/1920 = 0.4375, top = 280, bottom = 1000, so the result is {0,
     * 720, 280, 1000}. If the container is unmeasured, 0/0 is NaN, every comparison below fails,
     * and the full frame is returned.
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
        // The comparison is exact. Ratios that differ slightly take a crop branch with a factor
        // near 0, which gives almost the full frame.
        if (viewRatio == imageRatio)
            return new int[]{rectROI.left, rectROI.right, rectROI.top, rectROI.bottom}; // Exit if the aspect ration of both camera and surface view are the same
        else if (viewRatio > imageRatio) { // view is wider than the camera frame: crop top and bottom
            ratioFactor = viewWidth / image_FOV_R * image_FOV_B;
            ratioFactor = (ratioFactor - viewHeight) / ratioFactor;
            rectROI.left = (image_FOV_L);
            rectROI.top = (Math.round((ratioFactor / 2) * image_FOV_B));
            rectROI.right = image_FOV_R;
            rectROI.bottom = Math.round(((1 - ratioFactor) * image_FOV_B) + rectROI.top);
        } else if (viewRatio < imageRatio) { // view is taller than the camera frame: crop left and right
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
     * Returns {left, right, top, bottom}. In percent mode, right and bottom are the stored width
     * and height. In the other two branches they are pixel edges.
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
            int[] fov = cameraConnector.cameraFOV = getCameraFOV();
            RectF mappedROI = new RectF();
            float width = fov[1] - fov[0];
            float height = fov[3] - fov[2];
            Rect percentageROI = cameraConnector.param_RECT_ROI_p;
            mappedROI.left = (width * (percentageROI.left / 100f)) + fov[0];
            mappedROI.right = (width * (percentageROI.right / 100f)) + (float) mappedROI.left;
            mappedROI.top = (height * (percentageROI.top / 100f)) + fov[2];
            mappedROI.bottom = (height * (percentageROI.bottom / 100f)) + (float) mappedROI.top;
            localROI = new int[]{Math.round(mappedROI.left), Math.round(mappedROI.right), Math.round(mappedROI.top), Math.round(mappedROI.bottom)};
        }
        return localROI;

    }
    /**
     * Falls back to the last raw frame when nothing has been decoded. Any exception during
     * rendering gives null.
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
     * The previous updater is cancelled first so it stops posting. A duration of 0, or a missing
     * pbProgress, leaves no updater running. The new task runs once immediately on the calling
     * thread.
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
        progressUpdaterTask = new DataManSystem$HeartbeatTask(this);
        progressUpdaterTask.run();
    }

    /**
     * Children are detached before the references are cleared. rlFullScreen is removed from its
     * parent last, while it is still referenced. A null rlFullScreen makes PartialView$2 case 0
     * rebuild the whole tree.
     */
    public final void resetScannerViews() {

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
     * rawImage is an encoded image that BitmapFactory can decode. Any size mismatch or decode
     * failure still reports one empty result through foundImageBarcode.
     */
    public final void scanImage(int imageSize, final byte[] rawImage) {

        ImageInfo img = null;
        if (rawImage.length == imageSize) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            // This pass reads only the dimensions, so the size can be chosen before the pixels are
            // allocated.
            BitmapFactory.decodeByteArray(rawImage, 0, imageSize, bitmapOptions);
            int imgH = bitmapOptions.outHeight;
            int imgW = bitmapOptions.outWidth;
            if (imgH > 0 && imgW > 0) {
                int scale = 1;
                // Halves until both sides are at most 3000 and uses the resulting power of two as
                // inSampleSize. Example: 4000x3000 becomes 2000x1500 with scale 2.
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
                    // Drawing onto an imgW x imgH canvas fixes the size even when the sampled
                    // bitmap is rounded differently.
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
                        // Luma weights sum to 1.0, so 255 is the maximum; full red gives 76. The
                        // clamps only bound the range.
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
                // Still images always record ROTATION_90 as their orientation.
                theLastFrameOrientation = Surface.ROTATION_90;
            }
            int[] localMasks = masks;
            // Full-frame rects for the still scan. They are not restored here; setAutoRect applies
            // the ROI again.
            for (int mask : localMasks) {
                BarcodeScanner.MWBsetScanningRect(mask, 0, 0, 100, 100);
            }
            byte[] scanResults = null;
            int scanTime = 0;
            // For a single code, effort levels 1 to 5 are tried until one finds something. For
            // several codes, one pass at level 4 is made. In both cases param_effortLevel is
            // restored afterwards.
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
            final ArrayList<BarcodeScanner$MWResult> resultArray = new ArrayList<>();
            if (scanResults != null) {
                BarcodeScanner$MWResults mwResults = new BarcodeScanner$MWResults(scanResults);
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
            cameraConnector.foundImageBarcode(0, new ArrayList<BarcodeScanner$MWResult>());
        }
    }

    // call this whenever there's a need to start the scanner
    public final void startPartialScanner() {
        // Without the CAMERA permission nothing happens; no permission request is made.
        if ((cameraConnector.mContext.getPackageManager()
                .checkPermission(Manifest.permission.CAMERA, cameraConnector.mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)) {
            cameraConnector.mwOverlay.setPaused(cameraConnector.mContext, false);
            ((Activity) cameraConnector.mContext).runOnUiThread(new PartialView$2(this, 0));
        }
    }

    public final void setSoftTrigger(final RelativeLayout softButn) {
        ((Activity) cameraConnector.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                softButton = softButn;
            }
        });
    }

    /**
     * Needs surfaceView and scrollView whenever rlFullScreen exists. Modifier is the fraction of
     * the surface hidden on each side, and factor is the visible fraction. Example: surface
     * 1080x1920 under a 1080x1440 scroll view gives YfModifier (480/2)/1920 = 0.125 and Yfactor
     * 0.75.
     */
    public final void setAutoRect() {
        if (rlFullScreen != null) {
            float Xfactor, Yfactor, XfModifier, YfModifier;
            XfModifier = ((surfaceView.getWidth() - scrollView
                    .getWidth()) / 2.0F) / surfaceView.getWidth();
            YfModifier = ((surfaceView.getHeight() - scrollView
                    .getHeight()) / 2.0F) / surfaceView.getHeight();
            Xfactor = ((float) scrollView.getWidth()) / surfaceView.getWidth();
            Yfactor = ((float) scrollView.getHeight()) / surfaceView.getHeight();
            // Swaps the axes for a surface that is narrower than it is tall.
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
            // The multiply and divide by the surface size cancel. Only the left and top get the
            // modifier. Example: top 20, height 40 with Yfactor 0.75 and modifier 0.125 gives top
            // 27.5 and height 30.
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
                // With centering off, the target becomes a 1x1 percent box centred at 50,50. With
                // it on, the configured values are used.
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

                // The offsets are treated as the box centre. The box is then clipped to 0-100:
                // offset 95 with width 20 becomes 85 and width 15; offset -5 with width 10 becomes
                // width 5 at 0.
                offsetX -= width / 2;
                offsetY -= height / 2;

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

                RectF mappedTargetRect = mapROI_toTopLeft(offsetX, offsetY, width, height);
                // The variables are reused here: width and height now hold left and top, offsetX
                // and offsetY hold width and height. MWBsetTargetRect therefore receives left,
                // top, width and height.
                width = 100 * ((Xfactor * ((float) mappedTargetRect.left / 100) * ((float) surfaceView
                        .getWidth())) / surfaceView.getWidth() + XfModifier);
                height = 100 * ((Yfactor * ((float) mappedTargetRect.top / 100) * ((float) surfaceView
                        .getHeight())) / surfaceView.getHeight() + YfModifier);
                offsetX = 100 * (((Xfactor * ((float) mappedTargetRect.right / 100) * ((float) surfaceView
                        .getWidth())) / surfaceView.getWidth()));
                offsetY = 100 * (((Yfactor * ((float) mappedTargetRect.bottom / 100) * ((float) surfaceView
                        .getHeight())) / surfaceView.getHeight()));
                BarcodeScanner.MWBsetTargetRect(width, height, offsetX, offsetY);
            } else {
                BarcodeScanner.MWBsetTargetRect(0, 0, 0, 0);
            }
        }
    }
    /**
     * ROI is {left, right, top, bottom}. Percent input is stored as-is, so its right and bottom
     * must already be width and height. Pixel edges are converted to percent of the FOV. Example:
     * FOV {0, 720, 280, 1000} and {72, 432, 424, 640} give 10, 50, 20, 30, which is the inverse of
     * getDecoderROI. param_RECT_ROI always gets the raw values.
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
     * Only swaps the reference. Views that are already built stay in the old container.
     */
    public final void setPreviewContainer(ViewGroup container) {
        rlCameraContainer = container;
    }

    public final void turnFlash_ON_OFF(boolean flashOn) {
        if (this.flashOn != flashOn) {
            toggleFlash();
        }
    }

    /**
     * On OK, the scan is cancelled, the views are torn down, and then the driver is closed, in
     * that order.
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
     * Does nothing before the views exist. State 1 stops decoding and state 2 allows it. Since
     * state has just been set, each inner check reduces to the overlay test unless another thread
     * changes state in between.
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

}
