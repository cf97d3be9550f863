package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * classId selects the task: 0 starts and builds, 1 closes, 2 lays out, 3 opens the camera on
 * surface availability, and any other value forwards a size change.
 */
final class PartialView$2 implements Runnable {

    public final int classId;
    final PartialView partialView;

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                // First start: builds rlFullScreen, then scrollView, then rlSurfaceContainer
                // inside rlCameraContainer. rlCameraContainer must be set. The preview starts
                // later, when the surface becomes available (case 3), through
                // PartialView$9.onOpened.
                if (partialView.rlFullScreen == null) {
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
                        partialView.scrollView.setOnTouchListener(new View.OnTouchListener() {
                            // Consuming every touch keeps the oversized surface at the scroll
                            // position set in code.
                            @Override
                            public boolean onTouch(View arg0, MotionEvent arg1) {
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
                                -1);
                        partialView.pBar.setLayoutParams(pBarParams);
                        partialView.pBar.setVisibility(View.VISIBLE);
                        partialView.rlFullScreen.addView(partialView.pBar);
                        partialView.rlFullScreen.bringChildToFront(partialView.pBar);
                    }

                    // A view can have only one parent, so the old overlay is detached before a new
                    // one is inflated.
                    if (partialView.overlayView != null && partialView.overlayView.getParent() != null)
                        ((ViewGroup) partialView.overlayView.getParent()).removeView(partialView.overlayView);
                    partialView.overlayView = (RelativeLayout) ((Activity) partialView.cameraConnector.mContext).getLayoutInflater()
                            .inflate(partialView.cameraConnector.scanInFullScreen ? R.layout.cmb_scanner_view : R.layout.cmb_scanner_partial_view, null);
                    partialView.rlSurfaceContainer.addView(partialView.overlayView);
                    partialView.rlSurfaceContainer.bringChildToFront(partialView.overlayView);
                    // The buttons are looked up by tag. A layout may lack any of them, hence the
                    // null checks below.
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
                        // Hidden only when close is disabled and the scan is not full screen.
                        if (!partialView.cameraConnector.param_showClose && !partialView.cameraConnector.scanInFullScreen)
                            partialView.closeButton.setVisibility(View.GONE);
                    }
                    if (partialView.softButton != null) {
                        // Detached first because a view can have only one parent. It is then
                        // placed as a 70dp square at top centre.
                        if (partialView.softButton.getParent() != null) {
                            ((RelativeLayout) partialView.softButton.getParent()).removeView(partialView.softButton);
                        }
                        int dp70 = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 70,
                                partialView.displayMetrics);
                        RelativeLayout.LayoutParams softBP = new RelativeLayout.LayoutParams(dp70, dp70);
                        softBP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        softBP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        partialView.rlSurfaceContainer.addView(partialView.softButton, softBP);
                        partialView.rlSurfaceContainer.bringChildToFront(partialView.softButton);
                    }
                    ((Activity) partialView.cameraConnector.mContext).runOnUiThread(new PartialView$2(partialView,
                            2));
                    partialView.rlFullScreen.setVisibility(View.VISIBLE);
                } else {
                    ((Activity) partialView.cameraConnector.mContext).runOnUiThread(new PartialView$2(partialView,
                            2));
                    // Restart with views that were kept, as partial mode does after close. The
                    // preview starts directly here, without waiting for the surface.
                    partialView.pBar.setVisibility(View.VISIBLE);
                    partialView.rlSurfaceContainer.setVisibility(View.INVISIBLE);

                    // Camera modes 1 and 2 hide the preview unless param_showPreviewAlways is set.
                    if ((partialView.cameraConnector.param_cameraMode != 1
                            && partialView.cameraConnector.param_cameraMode != 2)
                            || partialView.cameraConnector.param_showPreviewAlways)
                        partialView.rlFullScreen.setVisibility(View.VISIBLE);
                    else
                        partialView.rlFullScreen.setVisibility(View.GONE);

                    if (partialView.handler == null)
                        partialView.handler = new Handler(new PartialView$8(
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
                    partialView.cameraConnector.solvilioCameraManager.startPreview();
                    // State is set after startPreview and before frames are requested, so the
                    // first frame sees startingState.
                    partialView.cameraConnector.state = partialView.cameraConnector.startingState;
                    partialView.cameraConnector.solvilioCameraManager.requestPreviewFrame(partialView.handler, 1);

                    partialView.updateZoom(false);
                }

                // Case 1 removes this listener.
                partialView.rlCameraContainer.addOnLayoutChangeListener(partialView.contentLayoutChangeListener);
                break;
            case 1:
                // Setting state 1 first makes in-flight workers drop their results.
                partialView.cameraConnector.state = 1;
                partialView.cameraConnector.zoomLevel = 0;
                partialView.turnFlash_ON_OFF(false);
                // The pending frame is redirected to a plain Handler with no callback, so it never
                // reaches PartialView$8.
                partialView.cameraConnector.solvilioCameraManager.requestPreviewFrame(new Handler(), 1);
                if (partialView.rlCameraContainer != null) {
                    partialView.rlCameraContainer.removeOnLayoutChangeListener(partialView.contentLayoutChangeListener);
                }
                if (partialView.rlFullScreen != null) {
                    partialView.cameraConnector.mwOverlay.removeOverlay();
                    partialView.updateZoom(true);
                    partialView.cameraConnector.solvilioCameraManager.stopPreview();
                    // Full screen tears the views down. Partial mode only hides them, so the next
                    // start reuses them.
                    if (partialView.cameraConnector.scanInFullScreen)
                    {
                        partialView.resetScannerViews();
                    }
                    else
                    {
                        partialView.rlFullScreen.setVisibility(View.GONE);
                    }
                    // With handler set to null, late worker messages get no target and are not
                    // sent.
                    partialView.handler = null;
                    partialView.resetProgressBar(0);

                }
                break;
            case 2:
                if (partialView.rlFullScreen != null && partialView.rlCameraContainer != null) { // attached views
                    Point localSize = new Point();
                    Display disp = partialView.rlCameraContainer.getDisplay();
                    if (disp != null) {
                        disp.getSize(localSize);

                        // Sizes the surface to the display's aspect ratio so it covers the
                        // container, and the scroll view clips it. Example: container 1080x1080 on
                        // a 1080x2340 display gives ratio 2.1667, so the target is 1080x2340. An
                        // unmeasured container gives 0, which the layout listener corrects by
                        // running this task again.
                        double containerWidth = partialView.rlCameraContainer.getMeasuredWidth();
                        double containerHeight = partialView.rlCameraContainer.getMeasuredHeight();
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
                        partialView.rlFullScreen.setLayoutParams(scrollLP);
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
                            // Measured from the surface top. It skips half the overflow, then puts
                            // the button 80dp - 6dp = 74dp above the bottom of the visible area.
                            int marginTop = (int) ((targetHeight - containerHeight) / 2
                                    + (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 6,
                                    partialView.displayMetrics) + containerHeight - (int) TypedValue
                                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            80, partialView.displayMetrics));
                            sbLP.topMargin = marginTop;
                            partialView.softButton.setLayoutParams(sbLP);
                        }
                        new Handler().postDelayed(new PartialView$3$1(this, targetWidth, containerWidth,
                                targetHeight, containerHeight), 1L);

                    }
                }
                break;
            case 3:
                if ((partialView.cameraConnector.param_cameraMode == 1
                        || partialView.cameraConnector.param_cameraMode == 2)
                        && !partialView.cameraConnector.param_showPreviewAlways) {
                    partialView.rlFullScreen.setVisibility(View.GONE);
                }

                if (partialView.handler == null)
                    partialView.handler = new Handler(new PartialView$8(
                            partialView));

                try {
                    if (partialView.cameraConnector.param_useHighRes) {
                        partialView.cameraConnector.solvilioCameraManager.setDesiredPreviewSize(1920, 1080);
                    } else {
                        partialView.cameraConnector.solvilioCameraManager.setDesiredPreviewSize(1280, 720);
                    }

                    // The camera is opened asynchronously; PartialView$9 starts the preview in
                    // onOpened or shows the error.
                    partialView.cameraConnector.solvilioCameraManager.openDriver(
                            (Activity) partialView.cameraConnector.mContext, partialView.surfaceView,
                            new PartialView$9(0, partialView));
                    /* force initialization */
                    if (partialView.cameraConnector.maxZoom == -1)
                        partialView.cameraConnector.maxZoom = partialView.cameraConnector.solvilioCameraManager
                                .getMaxZoom();

                    // A maximum of 100 or less means no zoom beyond 100 percent, so the button is
                    // hidden.
                    if (partialView.cameraConnector.maxZoom <= 100) {
                        if (partialView.zoomButton != null)
                            partialView.zoomButton.setVisibility(View.GONE);
                    } else if (partialView.cameraConnector.param_showZoom) {
                        if (partialView.zoomButton != null)
                            partialView.zoomButton.setVisibility(View.VISIBLE);

                    }

                    Camera.CameraInfo camInfo = new Camera.CameraInfo();
                    partialView.cameraConnector.cameraOrientation270 = false;
                    Camera
                            .getCameraInfo(
                                    SolvilioCameraManager.USE_FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT
                                            : Camera.CameraInfo.CAMERA_FACING_BACK,
                                    camInfo);
                    // The decoder gets a different flag for a sensor mounted at 270 degrees, and
                    // cameraOrientation270 records this.
                    if (camInfo.orientation == 270) {
                        BarcodeScanner.MWBenableFlag(0, 24);
                        partialView.cameraConnector.cameraOrientation270 = true;
                    } else {
                        BarcodeScanner.MWBenableFlag(0, 16);
                    }

                } catch (RuntimeException re) {
                    partialView.displayCameraDriverErrorAndCloseDriver(re
                            .getMessage());

                }
                break;
            default:
                // Only the Camera2 manager is told about the size change; other managers ignore it
                // here.
                if (partialView.cameraConnector.solvilioCameraManager instanceof Camera2SolvilioCameraManager) {
                    // Propagate the surface size change to the camera manager
                    ((Camera2SolvilioCameraManager) partialView.cameraConnector.solvilioCameraManager)
                            .updateSizeChange((Activity) partialView.cameraConnector.mContext, partialView.surfaceView);
                }
                break;
        }

    }

    public PartialView$2(final PartialView partialView, final int classId0) {
        classId = classId0;
        this.partialView = partialView;
    }

}
