package com.solvilio.dataman.sdk;

import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;

/**
 * One Runnable for several jobs. classId picks the job and fixes the runtime type that target must
 * have; a mismatch fails with ClassCastException.
 */
public final class AbstractSystemConnector$DisconnectTask implements Runnable {
        final Object target;
        public final int classId;

        @Override 
        public final void run() {
            switch (classId) {
				case 0:
				AbstractSystemConnector connector = (AbstractSystemConnector) target;
				   // The state check and teardown run under the lock, so read delivery and writes
				   // cannot interleave with them.
				   synchronized (connector.lockObject) {
                    // If a reopen has moved the state on since close, this disconnect must not
                    // tear the new session down.
                    if (connector.connectionState != SystemConnectorState.Closing) {
                        return;
                    }
                    connector.log("Connection.disconnect", "Disconnecting...");
                    try {
                        // Failures here are only logged; the reader is still stopped and the state
                        // still reaches Closed.
                        connector.disconnectImpl();
                    } catch (Exception e) {
                        connector.log("Connection.disconnect", "Exception occurred: " + e.getMessage());
                    }
                    if (connector.readerTask != null && connector.readerTask.isRunning()) {
                        connector.readerTask.forceStop();
                        connector.readerTask = null;
                    }
                    connector.connectionState = SystemConnectorState.Closed;
                    connector.sendMessageToHandler(SystemConnectorMessageType.DISCONNECTED);
                }
                connector.log("Connection.disconnect", "Disconnection succeeded.");
					return;

				case 1:
					// target is the delayed task posted by case 2
					CameraConnector$7 cameraCallback = (CameraConnector$7) ((AbstractSystemConnector$DisconnectTask) target).target;
					if ( cameraCallback.this$0.previewContainer != null) {
						final Display d = cameraCallback.this$0.previewContainer.getDisplay();
						if (cameraCallback.this$0.partialView != null) {
							// Mode 2 forces the flash off and mode 1 forces it on; any other mode
							// uses param_startWithFlash.
							cameraCallback.this$0.toggleFlash(cameraCallback.this$0.param_cameraMode == 2 ? false : (cameraCallback.this$0.param_cameraMode == 1 ? true :
									cameraCallback.this$0.param_startWithFlash));
						}
						cameraCallback.this$0.cameraResolution = cameraCallback.this$0.solvilioCameraManager.getCurrentResolution();
						// Without a reported resolution, rotation 0 gets 720x1280, and any other
						// rotation or no display gets 1280x720. A reported size is swapped at
						// rotation 0, e.g. 1920x1080 becomes 1080x1920.
						if (cameraCallback.this$0.cameraResolution == null)
							cameraCallback.this$0.cameraResolution = d == null ? new Point(1280, 720) : (d.getRotation() == 0 ? new Point(720, 1280) : new Point(1280, 720));
						else if (d != null && d.getRotation() == 0)
							cameraCallback.this$0.cameraResolution = new Point(cameraCallback.this$0.cameraResolution.y, cameraCallback.this$0.cameraResolution.x);
						if (cameraCallback.this$0.partialView != null)
							cameraCallback.this$0.cameraFOV = cameraCallback.this$0.partialView.getCameraFOV();
					}
					return;

				case 2:
					CameraConnector$7 delayedCallback = (CameraConnector$7) target;
					// Posted to the current thread's looper. It runs at once if the camera is
					// initialized, otherwise after 100 ms.
					new Handler().postDelayed(new AbstractSystemConnector$DisconnectTask(1, this), delayedCallback.this$0.solvilioCameraManager.cameraInitialized == true ? 0 : 100);
					return;

				case 3:
					CameraConnector$1 previewCallback = (CameraConnector$1) target;
					if (previewCallback.this$0.partialView != null && previewCallback.this$0.previewContainer != null) {
						// When param_useSWTrigger is set, flash and resolution setup are skipped
						// here.
						if (!previewCallback.this$0.param_useSWTrigger) {
							previewCallback.this$0.toggleFlash(previewCallback.this$0.param_cameraMode == 2 ? false : (previewCallback.this$0.param_cameraMode == 1 ? true :
									previewCallback.this$0.param_startWithFlash));
							previewCallback.this$0.cameraResolution = previewCallback.this$0.solvilioCameraManager.getCurrentResolution();
							final Display d = previewCallback.this$0.previewContainer.getDisplay();
							if (previewCallback.this$0.cameraResolution == null)
								previewCallback.this$0.cameraResolution = d == null ? new Point(1280, 720) : (d.getRotation() == 0 ? new Point(720, 1280) : new Point(1280, 720));
							else if (d != null && d.getRotation() == 0)
								previewCallback.this$0.cameraResolution = new Point(previewCallback.this$0.cameraResolution.y, previewCallback.this$0.cameraResolution.x);
							if (previewCallback.this$0.partialView != null)
								previewCallback.this$0.cameraFOV = previewCallback.this$0.partialView.getCameraFOV();
						}
					}
					if (previewCallback.this$0.partialView != null && previewCallback.this$0.partialView.closeButton != null) {
						previewCallback.this$0.partialView.closeButton.setOnClickListener(new CameraConnector$5(2, this));
					}
					return;

				case 4:
					CameraConnector$9 flashCallback = (CameraConnector$9) target;
					if (flashCallback.this$0.partialView != null)
						flashCallback.this$0.partialView.turnFlash_ON_OFF(flashCallback.val$toggle);
					return;

				case 5:
					CommandInfo commandInfo = (CommandInfo) target;
					if (commandInfo.mOnResponseReceivedListener != null) {
						commandInfo.mOnResponseReceivedListener.onResponseReceived(commandInfo.mDataManSystem, commandInfo.mResponse);
					}
					return;

				case 6:
					DataManSystem dataManSystem = (DataManSystem) target;
					// The battery query goes out only while connected; otherwise this does
					// nothing.
					if (dataManSystem.isConnected()) {
						dataManSystem.sendCommand("GET BATTERY.CHARGE", new PartialView$9(1, dataManSystem));
					}
					return;

				case 7:
					PartialView$3$1 layoutCallback = (PartialView$3$1) target;
					if (layoutCallback.this$1.this$0.rlFullScreen != null) {
						layoutCallback.this$1.this$0.setAutoRect();
						// Centres the scroll view. For example, a preview width of 1920 and a view
						// width of 1080 give x = 960 - 540 = 420.
						layoutCallback.this$1.this$0.scrollView.scrollTo((int) ((layoutCallback.val$cameraPreviewWidth / 2.0f) - (layoutCallback.val$partialViewWidth / 2.0)), (int) ((layoutCallback.val$cameraPreviewHeight / 2.0f) - (layoutCallback.val$partialViewHeight / 2.0)));
						layoutCallback.this$1.this$0.cameraConnector.mwOverlay.removeOverlay();
						layoutCallback.this$1.this$0.cameraConnector.mwOverlay.addOverlay(layoutCallback.this$1.this$0.cameraConnector.mContext, layoutCallback.this$1.this$0.surfaceView);
						if (layoutCallback.this$1.this$0.overlayView != null) {
							layoutCallback.this$1.this$0.cameraConnector.mwOverlay.addViewFinderToView(layoutCallback.this$1.this$0.overlayView, layoutCallback.this$1.this$0.cameraConnector.scanInFullScreen);
						}
						layoutCallback.this$1.this$0.cameraConnector.mwOverlay.setPaused(layoutCallback.this$1.this$0.cameraConnector.mContext, false);
						layoutCallback.this$1.this$0.rlFullScreen.requestLayout();
					}
					return;

				default:
					// Every classId other than 0 to 7 ends up here.
					PartialView$8 surfaceCallback = (PartialView$8) target;
					if (surfaceCallback.this$0.rlSurfaceContainer != null && surfaceCallback.this$0.rlSurfaceContainer.getVisibility() == View.INVISIBLE)
					{
						surfaceCallback.this$0.rlSurfaceContainer.setVisibility(View.VISIBLE);
					}
					if (surfaceCallback.this$0.pBar != null && surfaceCallback.this$0.pBar.getVisibility() == View.VISIBLE)
					{
						surfaceCallback.this$0.pBar.setVisibility(View.GONE);
					}
			}
        }

        public AbstractSystemConnector$DisconnectTask(int i, Object obj) {
            this.classId = i;
            this.target = obj;
        }
    }
